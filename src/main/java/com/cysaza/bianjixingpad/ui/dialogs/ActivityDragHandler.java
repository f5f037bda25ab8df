/*
 * Moves the ActionDialog's window on a what-6 message by adding arg1 to its x and arg2 to its y;
 * for example, x 10 with arg1 5 becomes 15.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

class ActivityDragHandler extends Handler {
	final ActionDialog activity;

	ActivityDragHandler(ActionDialog dialog) {
		this.activity = dialog;
	}

	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 6:
			WindowManager.LayoutParams lp = this.activity
					.getWindow().getAttributes();
			lp.x = lp.x + msg.arg1;
			lp.y = lp.y + msg.arg2;
			this.activity.getWindow().setAttributes(lp);
		}

		super.handleMessage(msg);
	}
}
