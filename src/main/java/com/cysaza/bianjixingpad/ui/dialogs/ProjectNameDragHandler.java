/*
 * Moves the ProjectNameDialog's window on a what-6 message by adding arg1 to x and arg2 to y; for
 * example, x 0 with arg1 -8 becomes -8.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

class ProjectNameDragHandler extends Handler {
	final ProjectNameDialog dialog;

	ProjectNameDragHandler(ProjectNameDialog dialog) {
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
