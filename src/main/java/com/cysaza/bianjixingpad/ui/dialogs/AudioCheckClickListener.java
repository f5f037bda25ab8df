/*
 * Copies the audio check box's state into TextSettingDialog.audioEnabled on every click, replacing
 * the value that bindEffect loaded from the clip.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.view.View;

class AudioCheckClickListener implements View.OnClickListener {
	final TextSettingDialog target;

	AudioCheckClickListener(TextSettingDialog textsettingdialog) {
		super();
		target = textsettingdialog;
	}

	@Override
	public void onClick(View v) {
		target.audioEnabled = target.audioCheck.isChecked();
	}

}
