/*
 * Copies the motion check box's state into TextSettingDialog.motionEnabled on every click,
 * replacing the value that bindEffect derived from the clip's textEffectType.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.view.View;

class MotionCheckClickListener implements View.OnClickListener {
	final TextSettingDialog target;

	MotionCheckClickListener(TextSettingDialog textsettingdialog) {
		super();
		target = textsettingdialog;
	}

	@Override
	public void onClick(View v) {
		target.motionEnabled = target.motionCheck.isChecked();
	}

}
