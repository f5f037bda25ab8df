/*
 * Click listener that cancels the ApkDownloadDialog it was built with, through that dialog's
 * cancel path.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.view.View;

class DialogCancelListener2 implements View.OnClickListener {

    final ApkDownloadDialog owner;

    DialogCancelListener2(ApkDownloadDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.cancel();
    }

}
