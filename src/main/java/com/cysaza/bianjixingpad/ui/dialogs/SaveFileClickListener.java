/*
 * Click handler that swaps the save options dialog for an ExportSizeDialog on the same file path;
 * the new dialog is shown before the old one is cancelled.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.view.View;

class SaveFileClickListener implements View.OnClickListener {
	final SaveOptionsDialog dialog;

	SaveFileClickListener(SaveOptionsDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		ExportSizeDialog exportsizedialog = new ExportSizeDialog(dialog.context, dialog.filePath, true);
		exportsizedialog.show();
		dialog.cancel();
	}

}
