/*
 * Moves the BgMusicDialog2 window on message code 6, adding arg1 to its x offset and arg2 to its y
 * offset. Repeated messages therefore add up. Every other code reaches only the base handler.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

/**
 * Handles movement messages
 */
class OwnerWindowHandler extends Handler {
	
	final BgMusicDialog2 dialog;
	
	OwnerWindowHandler(final BgMusicDialog2 dialog) {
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
