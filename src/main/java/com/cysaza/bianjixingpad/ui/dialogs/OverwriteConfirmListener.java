/*
 * Answers the overwrite question from checkOverwriteAndExport, by which point the export dialog is
 * already closed. Confirming starts the export to the existing exportPath. Declining reports
 * cancellation once and clears the callback.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

class OverwriteConfirmListener implements ConfirmListener {

    final ExportSizeDialog exportDialog;

    OverwriteConfirmListener(ExportSizeDialog exportDialog) {
        this.exportDialog = exportDialog;
    }

    @Override
    public void onConfirm(ConfirmDialog dialog) {
        exportDialog.startExport(exportDialog.exportPath);
    }

    @Override
    public void onCancel(ConfirmDialog dialog) {
        if (exportDialog.listener != null) {
            exportDialog.listener.onExportCancel();
            exportDialog.listener = null;
        }
    }
}
