/*
 * Drags the TransparencyDialog window. A message with what 6 adds arg1 to the window's x and arg2
 * to its y, so arg1 -8 and arg2 20 move it 8 left and 20 down.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.os.Handler;
import android.os.Message;

class TransparencyMoveHandler extends Handler {

	final TransparencyDialog dialog;

	TransparencyMoveHandler(TransparencyDialog transparencydialog) {
		super();
		dialog = transparencydialog;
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
