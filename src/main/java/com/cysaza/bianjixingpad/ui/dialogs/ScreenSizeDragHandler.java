/*
 * Drag handler for the screen-size dialog: message code 6 adds arg1 and arg2 to the window's x and
 * y, then reapplies the attributes; every other code is ignored.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

class ScreenSizeDragHandler extends Handler {
	final ScreenSizeDialog dialog;

	ScreenSizeDragHandler(ScreenSizeDialog dialog) {
		this.dialog = dialog;
	}

	public void handleMessage(Message message) {
      switch (message.what) {
      case 6:
            // Move the dialog window by the drag offset
            WindowManager.LayoutParams paramsDialog = dialog.getWindow().getAttributes();
            paramsDialog.x += message.arg1;
            paramsDialog.y += message.arg2;
            dialog.getWindow().setAttributes(paramsDialog);
            break;
        default:
            break;
      }
      super.handleMessage(message);
    }
}
