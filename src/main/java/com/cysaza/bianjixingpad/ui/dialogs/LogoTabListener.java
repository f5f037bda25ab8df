/*
 * Switches the setting dialog to its logo page and selects only the logo tab.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.view.View;

import com.cysaza.bianjixingpad.R;
import com.cysaza.bianjixingpad.ui.activities.QditorMainActivity;

class LogoTabListener implements View.OnClickListener {

	 final SettingDialog dialog;

	LogoTabListener(SettingDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.settingLayout.setVisibility(View.INVISIBLE);
		dialog.logoLayout.setVisibility(View.VISIBLE);
		dialog.aboutLayout.setVisibility(View.INVISIBLE);
		dialog.tabSetting.setSelected(false);
		dialog.tabLogo.setSelected(true);
		dialog.tabAbout.setSelected(false);

		// logoTrialShown is reset only when the dialog builds its layouts, so the trial message
		// appears on the first visit to this tab in each dialog and not again.
		if (dialog.logoTrialShown == false) {
			dialog.logoTrialShown = true;
			new TrialMessageDialog(QditorMainActivity.instance,
					QditorMainActivity.instance.getString(R.string.msg_trial_logo),
					new TrialLogoListener(this)).show();
		}
		// On every visit all logo controls are disabled and the page is drawn at a quarter
		// opacity, so the logo settings cannot be changed from this page.
		dialog.chkUseFlag.setEnabled(false);
		dialog.btnOpen.setEnabled(false);
		dialog.btnDelete.setEnabled(false);
		dialog.btnUndo.setEnabled(false);
		dialog.transBar.setEnabled(false);
		dialog.logoLayout.setAlpha(0.25f);
	}

}
