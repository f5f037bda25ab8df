/*
 * Passes the app-logo checkbox state to the logo editor and enables the Open and Delete buttons
 * only while it is off; SaveClickListener later saves the checkbox.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.widget.CompoundButton;

class UseFlagListener implements CompoundButton.OnCheckedChangeListener {

	 final SettingDialog dialog;

	UseFlagListener(SettingDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		dialog.logoEdit.setUseAppLogo(isChecked);
		dialog.btnOpen.setEnabled(isChecked == false);
		dialog.btnDelete.setEnabled(isChecked == false);
	}

}
