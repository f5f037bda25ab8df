/*
 * Handles the trial message shown when the cache manager's total length is above 30000. Confirming
 * dismisses the message and opens the pay URL through a VIEW intent on the export dialog's
 * context. The URL is built from MediaConfig's pay path and current app key. Cancelling does
 * nothing.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.content.Intent;
import android.net.Uri;

import com.cysaza.bianjixingpad.core.MediaConfig;

class TrialTimeoutPayListener implements TrialListener {

    final ExportOkListener okListener;

    TrialTimeoutPayListener(ExportOkListener okListener) {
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
