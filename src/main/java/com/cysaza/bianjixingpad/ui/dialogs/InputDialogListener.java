/*
 * Callback for LoginDialog: one method receives the submitted username and password, and two
 * report button clicks.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

public abstract interface InputDialogListener {
	public abstract void onTextSubmitted(LoginDialog dialog, String username, String password);
	public abstract void onPrimaryAction(LoginDialog dialog);
	public abstract void onSecondaryAction(LoginDialog dialog);
}
