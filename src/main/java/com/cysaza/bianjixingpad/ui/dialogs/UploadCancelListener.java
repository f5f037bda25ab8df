/*
 * Click handler for finishButton. It cancels the UploadDialog, and the dismissal runs that
 * dialog's onStop, which hides the wait spinner.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.view.View;

class UploadCancelListener implements View.OnClickListener {

    final UploadDialog owner;

    UploadCancelListener(UploadDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.cancel();
    }

}
