/*
 * Click handler that cancels the RemoveSelectDialog it holds without calling that dialog's
 * listener.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
	final RemoveSelectDialog dialog;

	DismissClickListener(RemoveSelectDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		dialog.cancel();
	}
}
