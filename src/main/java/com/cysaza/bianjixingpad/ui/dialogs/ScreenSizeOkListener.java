/*
 * OK handler: passes the dialog's current selectedMode and defaultSize to its callback, then
 * cancels the dialog.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.view.View;

class ScreenSizeOkListener implements View.OnClickListener {
	final ScreenSizeDialog dialog;

	ScreenSizeOkListener(ScreenSizeDialog dialog) {
		this.dialog = dialog;
	}

	public void onClick(View view) {
		dialog.listener.onSizeSelected(dialog, dialog.selectedMode, dialog.defaultSize);
		dialog.cancel();
	}
}
