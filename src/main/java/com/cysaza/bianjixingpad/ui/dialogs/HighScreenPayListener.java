/*
 * Handles the trial message shown when the export height is 720 or more. Confirming dismisses the
 * message and opens the pay URL through a VIEW intent on the export dialog's context. The URL is
 * built from MediaConfig's pay path and current app key. Cancelling does nothing.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.content.Intent;
import android.net.Uri;

import com.cysaza.bianjixingpad.core.MediaConfig;

class HighScreenPayListener implements TrialListener {

    final ExportOkListener okListener;

    HighScreenPayListener(ExportOkListener okListener) {
        this.okListener = okListener;
    }

    @Override
    public void onConfirm(TrialMessageDialog dialog) {
        dialog.dismiss();
        String getURL = MediaConfig.payPath + "?act=pay" + "&type=" + "pad" + "&id="
                + MediaConfig.currentAppKey;
        Intent it = new Intent().setAction("android.intent.action.VIEW").setData(Uri.parse(getURL));// 指定action的值
        okListener.exportDialog.context.startActivity(it);
    }

    @Override
    public void onCancel(TrialMessageDialog dialog) {

    }
}
