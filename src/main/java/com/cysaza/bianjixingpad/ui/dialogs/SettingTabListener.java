/*
 * Switches the setting dialog back to its settings page: shows the settings layout, hides the logo
 * and about layouts, and marks only the settings tab as selected.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.view.View;

class SettingTabListener implements View.OnClickListener {

	 final SettingDialog dialog;

	SettingTabListener(SettingDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.settingLayout.setVisibility(View.VISIBLE);
		dialog.logoLayout.setVisibility(View.INVISIBLE);
		dialog.aboutLayout.setVisibility(View.INVISIBLE);
		dialog.tabSetting.setSelected(true);
		dialog.tabLogo.setSelected(false);
		dialog.tabAbout.setSelected(false);
	}

}
