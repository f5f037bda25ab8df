/*
 * Touch listener for the volume seek bar that returns false, so every touch still reaches the seek
 * bar's own handling.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.view.MotionEvent;
import android.view.View;

class SeekBarTouchListener2 implements View.OnTouchListener {
	final VideoSettingDialog dialog;
	
	SeekBarTouchListener2(VideoSettingDialog videoSettingDialog) {
		this.dialog = videoSettingDialog;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
}
