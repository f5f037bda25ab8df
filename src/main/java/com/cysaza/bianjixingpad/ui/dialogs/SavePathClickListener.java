/*
 * Opens a FileSaveDialog rooted at the directory part of exportPath, pre-filled with the shown
 * name and limited to the current format. SavePathResultListener writes the choice back. For
 * "/sdcard/out/clip.mp4", for example, the start directory is "/sdcard/out".
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.view.View;

class SavePathClickListener implements View.OnClickListener {

    final ExportSizeDialog exportDialog;

    SavePathClickListener(ExportSizeDialog exportDialog) {
        this.exportDialog = exportDialog;
    }

    @Override
    public void onClick(View source) {
        int position = exportDialog.exportPath.lastIndexOf("/");
        String defaultPath = exportDialog.exportPath.substring(0, position);
        FileSaveDialog dlg = new FileSaveDialog(exportDialog.context, defaultPath, new SavePathResultListener(this));
        dlg.showForUrl(exportDialog.savePathText.getText().toString(), new String[] { exportDialog.format });
    }
}
