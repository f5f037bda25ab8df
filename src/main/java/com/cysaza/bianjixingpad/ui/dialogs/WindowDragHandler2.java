/*
 * Drag handler for a RemoveSelectDialog: message code 6 adds arg1 and arg2 to the window's x and y
 * position, and every other code is ignored.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.os.Handler;
import android.os.Message;

class WindowDragHandler2 extends Handler {
	final RemoveSelectDialog dialog;

	WindowDragHandler2(RemoveSelectDialog dialog) {
		this.dialog = dialog;
	}

	public void handleMessage(Message message) {
		switch (message.what) {
		case 6:
			// Move the dialog window by the drag offset
			android.view.WindowManager.LayoutParams layoutparams = dialog
					.getWindow().getAttributes();
			layoutparams.x = layoutparams.x + message.arg1;
			layoutparams.y = layoutparams.y + message.arg2;
			// The changed attributes take effect only once they are written back to the window.
			dialog.getWindow().setAttributes(layoutparams);
			break;
		default:
			break;
		}
		super.handleMessage(message);
	}
}
