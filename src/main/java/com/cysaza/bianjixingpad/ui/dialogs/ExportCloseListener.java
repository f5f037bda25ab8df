/*
 * Close-button (btn_finish) handler for ExportSizeDialog, with the same steps as the cancel
 * button: report the cancellation once, null the callback, then cancel the dialog.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.view.View;

class ExportCloseListener implements View.OnClickListener {

    final ExportSizeDialog exportDialog;

    ExportCloseListener(ExportSizeDialog exportDialog) {
        this.exportDialog = exportDialog;
    }

    @Override
    public void onClick(View source) {
        if (exportDialog.listener != null) {
            exportDialog.listener.onExportCancel();
            exportDialog.listener = null;
        }
        exportDialog.cancel();
    }
}
