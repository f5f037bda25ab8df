/*
 * Callback for the not-cancelable trial dialog: confirming opens the same payment URL as the login
 * dialog's primary action, and cancelling finishes the activity.
 */
package com.cysaza.bianjixingpad;

import android.content.Intent;
import android.net.Uri;

import com.cysaza.bianjixingpad.core.MediaConfig;
import com.cysaza.bianjixingpad.ui.dialogs.TrialListener;
import com.cysaza.bianjixingpad.ui.dialogs.TrialMessageDialog;

class PayDialogListener implements TrialListener {
    final MessageHandler handler;

    PayDialogListener(MessageHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onConfirm(TrialMessageDialog dialog) {
        String url = new StringBuilder(String.valueOf(MediaConfig.payPath)).append("?act=pay&type=").append("pad").append("&id=").append(MediaConfig.currentAppKey).toString();
        Intent intent = new Intent().setAction("android.intent.action.VIEW").setData(Uri.parse(url));
        // ACTION_VIEW hands the URL to whichever app the system resolves for it; this activity
        // stays open behind it.
        this.handler.activity.startActivity(intent);
    }

    @Override
    public void onCancel(TrialMessageDialog dialog) {
        this.handler.activity.finish();
    }
}
