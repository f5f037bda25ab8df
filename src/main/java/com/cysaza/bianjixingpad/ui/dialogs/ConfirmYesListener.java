/*
 * Handles the Yes button: it reports onConfirm to the dialog's listener, then cancels the dialog.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.view.View;

class ConfirmYesListener implements View.OnClickListener {
	final ConfirmDialog dialog;
	
	ConfirmYesListener(final ConfirmDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		dialog.listener.onConfirm(dialog);
		dialog.cancel();
	}
}
