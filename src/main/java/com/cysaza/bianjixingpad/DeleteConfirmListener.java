/*
 * Confirm callback for project deletion: confirming asks the RecycleClickListener's activity to
 * delete whichever project is currently selected, and cancelling does nothing, so the project
 * stays in place.
 */
package com.cysaza.bianjixingpad;

import com.cysaza.bianjixingpad.ui.dialogs.ConfirmDialog;
import com.cysaza.bianjixingpad.ui.dialogs.ConfirmListener;

class DeleteConfirmListener implements ConfirmListener {
    final RecycleClickListener listener;

    DeleteConfirmListener(RecycleClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onConfirm(ConfirmDialog dialog) {
        this.listener.activity.deleteSelectedProject();
    }

    @Override
    public void onCancel(ConfirmDialog dialog) {
    }
}
