/*
 * Cancel listener that WaitDialog.initProgressBar registers on the spinner dialog; its onCancel
 * takes no action.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.content.DialogInterface;

class WaitDialogCancelListener implements DialogInterface.OnCancelListener {

    final WaitDialog owner;

    WaitDialogCancelListener(WaitDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {

    }

}
