/*
 * Complete-button handler: restores normal playback, cancels the progress dialog, and then reports
 * onExportCancel if a callback was given.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.view.View;

class SaveProgressCompleteListener implements View.OnClickListener {
	final SaveProgressDialog dialog;

	SaveProgressCompleteListener(SaveProgressDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		dialog.resetPlayer();
		dialog.cancel();
		if (dialog.callback != null)
			dialog.callback.onExportCancel();
	}
}
