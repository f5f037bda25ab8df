/*
 * Undo button handler; it passes the action straight to the logo editor's undo method.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.view.View;

class UndoClickListener implements View.OnClickListener {

	 final SettingDialog dialog;

	UndoClickListener(SettingDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.logoEdit.undo();
	}

}
