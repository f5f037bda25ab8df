/*
 * Confirm callback for RenrenLongClickListener's dialog. On confirm it calls removeToken with code
 * 4 through the UploadDialog, and cancel takes no action.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

class RenrenRemoveListener implements ConfirmListener {
    final RenrenLongClickListener owner;

    RenrenRemoveListener(RenrenLongClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onConfirm(ConfirmDialog dlg) {
        owner.owner.removeToken(4);
    }

    @Override
    public void onCancel(ConfirmDialog dlg) {
    }
}
