/*
 * Confirm callback for QqLongClickListener's dialog. On confirm it calls removeToken with code 3
 * through the UploadDialog, and cancel takes no action.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

class QqRemoveListener implements ConfirmListener {
    final QqLongClickListener owner;

    QqRemoveListener(QqLongClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onConfirm(ConfirmDialog dlg) {
        owner.owner.removeToken(3);
    }

    @Override
    public void onCancel(ConfirmDialog dlg) {

    }

}
