/*
 * Moves the capture choice dialog's window on message code 6, adding arg1 to its x offset and arg2
 * to its y offset. The dialog gives this handler to its title layout; other codes only reach the
 * base handler.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

class CameraDialogWindowHandler extends Handler {
	
	final CaptureChoiceDialog dialog;
	
	CameraDialogWindowHandler(final CaptureChoiceDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 6:
			WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
			params.x += msg.arg1;
			params.y += msg.arg2;
			dialog.getWindow().setAttributes(params);
			break;
		}
		super.handleMessage(msg);
	}
	
}
