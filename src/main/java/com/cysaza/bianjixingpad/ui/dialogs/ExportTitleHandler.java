/*
 * Handler given to the export dialog's title layout. A message whose what is 6 shifts the dialog
 * window by arg1 on x and arg2 on y, and every message then goes to the base Handler.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

class ExportTitleHandler extends Handler {

    final ExportSizeDialog dialog;

    ExportTitleHandler(ExportSizeDialog dialog) {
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
