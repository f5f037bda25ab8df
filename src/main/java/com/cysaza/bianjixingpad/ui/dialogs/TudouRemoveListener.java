/*
 * Confirm callback for TudouLongClickListener's dialog. On confirm it calls removeToken with code
 * 2 through the UploadDialog, and cancel takes no action.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

class TudouRemoveListener implements ConfirmListener {
    final TudouLongClickListener owner;

    TudouRemoveListener(TudouLongClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onConfirm(ConfirmDialog dlg) {
        owner.owner.removeToken(2);
    }

    @Override
    public void onCancel(ConfirmDialog dlg) {

    }

}
