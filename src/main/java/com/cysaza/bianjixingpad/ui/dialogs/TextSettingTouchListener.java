/*
 * Touch listener on the transparency seek bar. It returns false for every event, consuming
 * nothing, so normal seeking proceeds.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.view.MotionEvent;
import android.view.View;

class TextSettingTouchListener implements View.OnTouchListener {
	final TextSettingDialog target;

	TextSettingTouchListener(TextSettingDialog textsettingdialog) {
		super();
		target = textsettingdialog;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

}
