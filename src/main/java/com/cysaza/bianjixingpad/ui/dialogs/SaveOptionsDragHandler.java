/*
 * Handler for the save options dialog: message code 6 adds arg1 and arg2 to the window's x and y
 * position, and every other code is ignored.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.os.Handler;
import android.os.Message;

class SaveOptionsDragHandler extends Handler {
	final SaveOptionsDialog dialog;

	SaveOptionsDragHandler(SaveOptionsDialog dialog) {
		this.dialog = dialog;
	}

	public void handleMessage(Message message) {
		switch (message.what) {
		case 6:
			// Move the dialog window by the drag offset
			android.view.WindowManager.LayoutParams layoutparams = dialog
					.getWindow().getAttributes();
			// The offsets are relative, so an x of 10 with an arg1 of -4 becomes 6.
			layoutparams.x = layoutparams.x + message.arg1;
			layoutparams.y = layoutparams.y + message.arg2;
			dialog.getWindow().setAttributes(layoutparams);
			break;
		default:
			break;
		}
		super.handleMessage(message);
	}
}
