/*
 * Confirm callback for the re-upload question that handleUploadClick shows in state 4. On confirm
 * it runs uploadTarget again for the stored platform code.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

class RetryUploadCallback implements ConfirmListener {
    final UploadDialog owner;

    /**
     * @param platform 要上传到的平台
     */
    private final int platform;

    RetryUploadCallback(UploadDialog owner, int platform) {
        this.owner = owner;
        // The code is fixed when the dialog is built, so the retry targets the platform that was
        // clicked.
        this.platform = platform;
    }

    @Override
    public void onConfirm(ConfirmDialog dlg) {
        owner.uploadTarget(platform);
    }

    @Override
    public void onCancel(ConfirmDialog dlg) {
    }

}
