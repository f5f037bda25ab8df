/*
 * Callback for the repay message dialog that MessageHandler shows: confirming cancels the dialog
 * first, then finishes the handler's activity.
 */
package com.cysaza.bianjixingpad;

import com.cysaza.bianjixingpad.ui.dialogs.MessageCallback;
import com.cysaza.bianjixingpad.ui.dialogs.MessageDialog;

class ExitDialogListener implements MessageCallback {
    final MessageHandler handler;

    ExitDialogListener(MessageHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onConfirm(MessageDialog dialog) {
        dialog.cancel();
        this.handler.activity.finish();
    }
}
