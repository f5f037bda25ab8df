/*
 * Click listener for the file dialog's complete button; it only cancels the dialog, without
 * calling the FileSelectListener.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.view.View;

class FileDialogCancelListener implements View.OnClickListener {

    final FileDialog dialog;

    FileDialogCancelListener(FileDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View source) {
        this.dialog.cancel();
    }
}
