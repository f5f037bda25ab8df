/*
 * Confirm callback for XinlangLongClickListener's dialog. On confirm it calls removeToken with
 * code 6 through the UploadDialog, and cancel takes no action.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

class XinlangRemoveListener implements ConfirmListener {

    final XinlangLongClickListener owner;

    XinlangRemoveListener(XinlangLongClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onConfirm(ConfirmDialog dlg) {
        owner.owner.removeToken(6);
    }

    @Override
    public void onCancel(ConfirmDialog dlg) {

    }
}
