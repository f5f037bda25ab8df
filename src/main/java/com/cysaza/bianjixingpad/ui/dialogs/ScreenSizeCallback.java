/*
 * Called on OK with the chosen mode; its third argument receives the dialog's defaultSize.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

public interface ScreenSizeCallback {
	public void onSizeSelected(ScreenSizeDialog dialog, int curMode, int currentItem);
}
