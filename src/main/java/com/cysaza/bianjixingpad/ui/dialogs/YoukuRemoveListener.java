/*
 * Confirm callback for YoukuLongClickListener's dialog. On confirm it calls removeToken with code
 * 1 through the UploadDialog, and cancel takes no action.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

class YoukuRemoveListener implements ConfirmListener {

    final YoukuLongClickListener owner;

    YoukuRemoveListener(YoukuLongClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onConfirm(ConfirmDialog dlg) {
        owner.owner.removeToken(1);
    }

    @Override
    public void onCancel(ConfirmDialog dlg) {

    }

}
