/*
 * Moves the LoginDialog's window on a what-6 message by adding arg1 to x and arg2 to y; for
 * example, y 40 with arg2 -15 becomes 25.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

class InputDialogDragHandler extends Handler {
	final LoginDialog dialog;

	InputDialogDragHandler(LoginDialog dialog) {
		this.dialog = dialog;
	}

	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 6:
			WindowManager.LayoutParams lp = this.dialog
					.getWindow().getAttributes();
			lp.x = lp.x + msg.arg1;
			lp.y = lp.y + msg.arg2;
			this.dialog.getWindow().setAttributes(lp);
		}

		super.handleMessage(msg);
	}
}
