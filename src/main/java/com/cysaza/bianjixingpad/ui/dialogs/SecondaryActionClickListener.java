/*
 * Forwards a click to the LoginDialog callback's onSecondaryAction with the dialog; it does not
 * close the dialog.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.view.View;

class SecondaryActionClickListener implements View.OnClickListener {
	final LoginDialog dialog;

	SecondaryActionClickListener(LoginDialog dialog) {
		this.dialog = dialog;
	}

	public void onClick(View v) {
		this.dialog.callback.onSecondaryAction(this.dialog);
	}
}
