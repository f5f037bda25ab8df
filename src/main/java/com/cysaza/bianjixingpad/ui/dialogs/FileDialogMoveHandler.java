/*
 * Moves the FileSaveDialog window. A message with what 6 adds arg1 to the window's x and arg2 to
 * its y, so arg1 10 and arg2 -5 shift it 10 right and 5 up.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.os.Handler;
import android.os.Message;

class FileDialogMoveHandler extends Handler {

	final FileSaveDialog dialog;

	FileDialogMoveHandler(FileSaveDialog filesavedialog) {
		super();
		dialog = filesavedialog;
	}

	public void handleMessage(Message message) {
		switch (message.what) {
		case 6:
			android.view.WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
			lp.x = lp.x + message.arg1;
			lp.y = lp.y + message.arg2;
			dialog.getWindow().setAttributes(lp);
			break;
		}
		super.handleMessage(message);
	}
}
