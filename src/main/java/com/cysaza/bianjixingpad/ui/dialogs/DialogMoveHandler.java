/*
 * Handler that moves the FileDialog window. A message whose what is 6 adds arg1 to the window's x
 * attribute and arg2 to its y attribute. Every message then goes to the base Handler.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

class DialogMoveHandler extends Handler {

    final FileDialog dialog;

    DialogMoveHandler(FileDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 6:
            WindowManager.LayoutParams pos = dialog.getWindow().getAttributes();
            pos.x += msg.arg1;
            pos.y += msg.arg2;
            // Reassigning the attributes applies the new position; changing pos alone does not
            // move the window.
            dialog.getWindow().setAttributes(pos);
            break;
        }
        super.handleMessage(msg);
    }
}
