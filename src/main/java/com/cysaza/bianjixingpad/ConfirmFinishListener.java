/*
 * Confirm callback for the not-cancelable storage dialog that MessageHandler shows: confirming
 * reloads the project list through the activity, while cancelling finishes the activity.
 */
package com.cysaza.bianjixingpad;

import com.cysaza.bianjixingpad.ui.dialogs.ConfirmDialog;
import com.cysaza.bianjixingpad.ui.dialogs.ConfirmListener;

class ConfirmFinishListener implements ConfirmListener {
    final MessageHandler handler;

    ConfirmFinishListener(MessageHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onConfirm(ConfirmDialog dialog) {
        this.handler.activity.refreshProjects();
    }

    @Override
    public void onCancel(ConfirmDialog dialog) {
        this.handler.activity.finish();
    }
}
