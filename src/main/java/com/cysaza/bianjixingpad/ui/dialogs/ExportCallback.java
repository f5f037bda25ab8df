/*
 * Notifications for one export: it starts, it finishes with the output path, or it is cancelled.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

public interface ExportCallback {
    void onExportStart();

    void onExportDone(String path);

    void onExportCancel();
}
