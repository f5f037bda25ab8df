package com.cysaza.bianjixingpad.ui.dialogs;

/**
 * None of the LoginDialog listeners close the dialog, so every method receives it to act on.
 */
public abstract interface InputDialogListener {
	public abstract void onTextSubmitted(LoginDialog paramInputDialog, String username, String password);
	public abstract void onPrimaryAction(LoginDialog paramInputDialog);
	public abstract void onSecondaryAction(LoginDialog paramInputDialog);
}
