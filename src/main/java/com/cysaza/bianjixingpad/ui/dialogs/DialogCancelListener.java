/*
 * Click listener that cancels the ActionDialog it was built with, so any button can be wired to
 * close that dialog.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.view.View;

class DialogCancelListener implements View.OnClickListener {

    final ActionDialog dialog;

    DialogCancelListener(ActionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View source) {
        this.dialog.cancel();
    }
}
