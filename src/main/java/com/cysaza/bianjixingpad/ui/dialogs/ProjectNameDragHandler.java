package com.cysaza.bianjixingpad.ui.dialogs;

import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

class ProjectNameDragHandler extends Handler {
	final ProjectNameDialog dialog;

	ProjectNameDragHandler(ProjectNameDialog paramProjectNameDialog) {
		this.dialog = paramProjectNameDialog;
	}

	/**
	 * Message 6 shifts the window by arg1 and arg2 from its current spot. Other codes go to the
	 * base handler unchanged.
	 */
	public void handleMessage(Message paramMessage) {
		switch (paramMessage.what) {
		case 6:
			WindowManager.LayoutParams localLayoutParams = this.dialog
					.getWindow().getAttributes();
			localLayoutParams.x = localLayoutParams.x + paramMessage.arg1;
			localLayoutParams.y = localLayoutParams.y + paramMessage.arg2;
			this.dialog.getWindow().setAttributes(localLayoutParams);
		}

		super.handleMessage(paramMessage);
	}
}
