/*
 * Message-dialog callback used by MessageHandler: confirming cancels the dialog and then finishes
 * the handler's activity, so the screen closes.
 */
package com.cysaza.bianjixingpad;

import com.cysaza.bianjixingpad.ui.dialogs.MessageCallback;
import com.cysaza.bianjixingpad.ui.dialogs.MessageDialog;

class CancelExitListener implements MessageCallback {
    final MessageHandler handler;

    CancelExitListener(MessageHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onConfirm(MessageDialog dialog) {
        dialog.cancel();
        this.handler.activity.finish();
    }
}
