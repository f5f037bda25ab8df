/*
 * Forwards the OK click to the dialog's callback and does not close the dialog itself.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.view.View;

class MessageOkClickListener implements View.OnClickListener {
	final MessageDialog dialog;
	
	MessageOkClickListener(MessageDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		dialog.callback.onConfirm(dialog);
	}
}
