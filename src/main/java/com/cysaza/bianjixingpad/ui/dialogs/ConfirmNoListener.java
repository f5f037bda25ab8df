/*
 * Handles the No button: it reports onCancel to the dialog's listener, then cancels the dialog.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.view.View;

class ConfirmNoListener implements View.OnClickListener {
	final ConfirmDialog dialog;
	
	ConfirmNoListener(final ConfirmDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		dialog.listener.onCancel(dialog);
		dialog.cancel();
	}
}
