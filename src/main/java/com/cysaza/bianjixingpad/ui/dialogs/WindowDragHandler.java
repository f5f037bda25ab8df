/*
 * Handler that holds a ConfirmDialog. A message whose what is 6 shifts that dialog's window by
 * arg1 on x and arg2 on y, and every message is then passed to the base Handler.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

class WindowDragHandler extends Handler {
    final ConfirmDialog dialog;

    WindowDragHandler(ConfirmDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 6:
                WindowManager.LayoutParams pos = dialog.getWindow().getAttributes();
                pos.x += msg.arg1;
                pos.y += msg.arg2;
                dialog.getWindow().setAttributes(pos);
                break;
        }
        super.handleMessage(msg);
    }
}
