/*
 * On click, passes the LoginDialog's current username and password field texts to its callback's
 * onTextSubmitted; nothing here closes the dialog.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.view.View;

class InputConfirmClickListener implements View.OnClickListener {
	final LoginDialog dialog;

	InputConfirmClickListener(LoginDialog dialog) {
		this.dialog = dialog;
	}

	public void onClick(View v) {
		this.dialog.callback.onTextSubmitted(this.dialog, this.dialog.usernameField.getText()
				.toString(), this.dialog.passwordField.getText().toString());
	}
}
