/*
 * Forwards a click to the LoginDialog callback's onPrimaryAction with the dialog; it does not
 * close the dialog.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.view.View;

class PrimaryActionClickListener implements View.OnClickListener {
	final LoginDialog dialog;

	PrimaryActionClickListener(LoginDialog dialog) {
		this.dialog = dialog;
	}

	public void onClick(View v) {
		this.dialog.callback.onPrimaryAction(this.dialog);
	}
}
