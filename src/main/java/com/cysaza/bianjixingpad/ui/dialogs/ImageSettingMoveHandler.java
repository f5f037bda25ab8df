/*
 * Moves the ImageSettingDialog window. A message with what 6 adds arg1 to the window's x and arg2
 * to its y, so arg1 12 and arg2 0 slide it 12 pixels right.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.os.Handler;
import android.os.Message;

class ImageSettingMoveHandler extends Handler {

	final ImageSettingDialog dialog;

	ImageSettingMoveHandler(ImageSettingDialog imagesettingdialog) {
		super();
		dialog = imagesettingdialog;
	}

	public void handleMessage(Message message) {
		switch (message.what) {
		case 6:
			android.view.WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
			lp.x = lp.x + message.arg1;
			lp.y = lp.y + message.arg2;
			dialog.getWindow().setAttributes(lp);
			break;
		}
		super.handleMessage(message);
	}
}
