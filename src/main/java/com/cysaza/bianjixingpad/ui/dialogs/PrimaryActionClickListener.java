package com.cysaza.bianjixingpad.ui.dialogs;

import android.view.View;

class PrimaryActionClickListener implements View.OnClickListener {
	final LoginDialog dialog;

	PrimaryActionClickListener(LoginDialog paramInputDialog1) {
		this.dialog = paramInputDialog1;
	}

	/**
	 * Only notifies the callback; closing the dialog is left to it.
	 */
	public void onClick(View paramView) {
		this.dialog.callback.onPrimaryAction(this.dialog);
	}
}
