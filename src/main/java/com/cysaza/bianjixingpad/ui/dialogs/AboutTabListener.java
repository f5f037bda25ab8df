/*
 * Switches the setting dialog to its about page: hides the settings and logo layouts, shows the
 * about layout, and marks only the about tab as selected.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.view.View;

class AboutTabListener implements View.OnClickListener {

	 final SettingDialog dialog;

	AboutTabListener(SettingDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.settingLayout.setVisibility(View.INVISIBLE);
		dialog.logoLayout.setVisibility(View.INVISIBLE);
		dialog.aboutLayout.setVisibility(View.VISIBLE);
		dialog.tabSetting.setSelected(false);
		dialog.tabLogo.setSelected(false);
		dialog.tabAbout.setSelected(true);
	}

}
