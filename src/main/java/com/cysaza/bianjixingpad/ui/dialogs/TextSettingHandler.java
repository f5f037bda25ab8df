/*
 * Handler given to TextSettingDialog's title layout. Message 6 moves the dialog window by arg1
 * horizontally and arg2 vertically; any other message goes only to the default handling.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

class TextSettingHandler extends Handler {
	final TextSettingDialog target;

	TextSettingHandler(TextSettingDialog textsettingdialog) {
		super();
		target = textsettingdialog;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 6:
			// 移动监听
			WindowManager.LayoutParams lp = target.getWindow().getAttributes();
			// The offsets are relative. For example, x 100 with arg1 15 becomes 115.
			lp.x += msg.arg1;
			lp.y += msg.arg2;
			target.getWindow().setAttributes(lp);
			break;
		}
		super.handleMessage(msg);
	}
}
