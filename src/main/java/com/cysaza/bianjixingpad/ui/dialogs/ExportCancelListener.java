/*
 * Cancel-button handler for ExportSizeDialog. It reports the cancellation and nulls the callback
 * so no later handler reports it again, then cancels the dialog.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.view.View;

class ExportCancelListener implements View.OnClickListener {

    final ExportSizeDialog exportDialog;

    ExportCancelListener(ExportSizeDialog exportDialog) {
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
