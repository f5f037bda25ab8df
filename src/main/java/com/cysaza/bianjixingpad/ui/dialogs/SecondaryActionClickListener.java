package com.cysaza.bianjixingpad.ui.dialogs;

import android.view.View;

class SecondaryActionClickListener implements View.OnClickListener {
	final LoginDialog dialog;

	SecondaryActionClickListener(LoginDialog paramInputDialog1) {
		this.dialog = paramInputDialog1;
	}

	public void onClick(View paramView) {
		// Only notifies the callback; closing the dialog is left to it.
		this.dialog.callback.onSecondaryAction(this.dialog);
	}
}
