package com.cysaza.bianjixingpad.ui.dialogs;

import android.view.View;

class OpenSettingsListener implements View.OnClickListener {
    final ApkDownloadDialog owner;

    OpenSettingsListener(ApkDownloadDialog dialog) {
        this.owner = dialog;
    }

    @Override
    public void onClick(View v) {
        // Closes this dialog first, then shows the download dialog before starting the download
        // with owner.info's APK URL and length.
        this.owner.cancel();
        ApkDownloadDialog2 apkDownloadDialog2 = new ApkDownloadDialog2(this.owner.context);
        apkDownloadDialog2.show();
        apkDownloadDialog2.startDownload(this.owner.info.apkUrl, this.owner.info.apkLen);
    }
}
