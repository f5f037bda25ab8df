/*
 * Receives the OK press of a MessageDialog, which stays open unless the callback closes it.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

public interface MessageCallback {
	void onConfirm(MessageDialog md);
}
