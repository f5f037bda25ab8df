/*
 * On each touch of the transparency bar, passes its current value to the logo editor's alpha;
 * returning false leaves the touch to the bar itself.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.view.MotionEvent;
import android.view.View;

class SeekBarTouchListener implements View.OnTouchListener {

	 final SettingDialog dialog;

	SeekBarTouchListener(SettingDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		dialog.logoEdit.setAlphaValue(dialog.transBar.getProgress());
		return false;
	}

}
