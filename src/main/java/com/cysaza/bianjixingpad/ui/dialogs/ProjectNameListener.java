package com.cysaza.bianjixingpad.ui.dialogs;

public abstract interface ProjectNameListener {
	/**
	 * isNew echoes the flag given to the dialog; text is the raw field text.
	 */
	public abstract void onNameEntered(ProjectNameDialog dialog,
			boolean isNew, String text);
}
