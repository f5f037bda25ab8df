/*
 * Confirm callback for TengxunLongClickListener's dialog. On confirm it calls removeToken with
 * code 5 through the UploadDialog's removeToken, and cancel takes no action.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

class TengxunRemoveListener implements ConfirmListener {

    final TengxunLongClickListener owner;

    TengxunRemoveListener(TengxunLongClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onConfirm(ConfirmDialog dlg) {
        owner.owner.removeToken(5);
    }

    @Override
    public void onCancel(ConfirmDialog dlg) {

    }

}
