package com.cysaza.bianjixingpad.ui.dialogs;

import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

class InputDialogDragHandler extends Handler {
	final LoginDialog dialog;

	InputDialogDragHandler(LoginDialog paramInputDialog) {
		this.dialog = paramInputDialog;
	}

	/**
	 * Moves the LoginDialog window by arg1 and arg2 on message 6. Other codes fall through to the
	 * base handler.
	 */
	public void handleMessage(Message paramMessage) {
		switch (paramMessage.what) {
		case 6:
			WindowManager.LayoutParams localLayoutParams = this.dialog
					.getWindow().getAttributes();
			localLayoutParams.x = localLayoutParams.x + paramMessage.arg1;
			localLayoutParams.y = localLayoutParams.y + paramMessage.arg2;
			// The new position takes effect only once the attributes are set back.
			this.dialog.getWindow().setAttributes(localLayoutParams);
		}

		super.handleMessage(paramMessage);
	}
}
