package com.cysaza.bianjixingpad.ui.dialogs;

import android.view.View;

class InputConfirmClickListener implements View.OnClickListener {
	final LoginDialog dialog;

	InputConfirmClickListener(LoginDialog paramInputDialog1) {
		this.dialog = paramInputDialog1;
	}

	/**
	 * Passes both field texts to the callback as typed, untrimmed and possibly empty. This
	 * listener does not close the dialog.
	 */
	public void onClick(View paramView) {
		this.dialog.callback.onTextSubmitted(this.dialog, this.dialog.usernameField.getText()
				.toString(), this.dialog.passwordField.getText().toString());
	}
}
