/*
 * Moves the setting dialog's window on each message whose what is 6, adding arg1 and arg2 to the
 * window's x and y offsets; other messages only reach the base handler.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

class SettingDragHandler extends Handler {

	 final SettingDialog dialog;

	SettingDragHandler(SettingDialog dialog) {
		this.dialog = dialog;
	}

	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 6:
			WindowManager.LayoutParams wl = dialog.getWindow().getAttributes();
			wl.x = wl.x + msg.arg1;
			wl.y = wl.y + msg.arg2;
			dialog.getWindow().setAttributes(wl);
			break;
		default:
			break;
		}
		super.handleMessage(msg);
	}
}
