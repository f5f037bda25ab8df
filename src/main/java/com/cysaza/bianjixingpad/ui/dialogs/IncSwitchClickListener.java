/*
 * Click listener for the fade-in switch whose onClick does nothing; the complete button's listener
 * reads the switch state.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.view.View;

class IncSwitchClickListener implements View.OnClickListener {
	final VideoSettingDialog dialog;
	
	IncSwitchClickListener(VideoSettingDialog videoSettingDialog) {
		this.dialog = videoSettingDialog;
	}
	
	@Override
	public void onClick(View v) {
	}
}
