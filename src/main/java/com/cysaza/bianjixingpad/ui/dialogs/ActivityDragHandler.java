package com.cysaza.bianjixingpad.ui.dialogs;

import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

/**
 * Moves the ActionDialog window on message 6. arg1 and arg2 are offsets added to the current x and
 * y. Every other code goes straight to the base handler.
 */
class ActivityDragHandler extends Handler {
	final ActionDialog activity;

	ActivityDragHandler(ActionDialog paramInputDialog) {
		this.activity = paramInputDialog;
	}

	public void handleMessage(Message paramMessage) {
		switch (paramMessage.what) {
		case 6:
			WindowManager.LayoutParams localLayoutParams = this.activity
					.getWindow().getAttributes();
			localLayoutParams.x = localLayoutParams.x + paramMessage.arg1;
			localLayoutParams.y = localLayoutParams.y + paramMessage.arg2;
			// Changing the LayoutParams copy does nothing until it is written back here.
			this.activity.getWindow().setAttributes(localLayoutParams);
		}

		super.handleMessage(paramMessage);
	}
}
