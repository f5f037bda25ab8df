/*
 * Serves as the handler of TransitionSettingDialog's title layout and moves the dialog window. A
 * message with what 6 adds arg1 and arg2 to the window's x and y offsets. Any other code only
 * reaches the base Handler.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

class TitleDragHandler extends Handler {
    final TransitionSettingDialog owner;

    TitleDragHandler(TransitionSettingDialog dialog) {
        this.owner = dialog;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 6:
                WindowManager.LayoutParams params = this.owner.getWindow().getAttributes();
                params.x += msg.arg1;
                params.y += msg.arg2;
                this.owner.getWindow().setAttributes(params);
                break;
        }
        super.handleMessage(msg);
    }
}
