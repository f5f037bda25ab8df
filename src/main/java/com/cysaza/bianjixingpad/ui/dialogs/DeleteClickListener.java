/*
 * Removes the user logo from the logo editor and empties its path, so a later save stores no logo
 * file.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.view.View;

class DeleteClickListener implements View.OnClickListener {

	 final SettingDialog dialog;

	DeleteClickListener(SettingDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.logoEdit.clearUserLogo();
		dialog.logoEdit.logoPath = "";
	}

}
