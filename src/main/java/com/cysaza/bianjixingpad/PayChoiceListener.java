/*
 * Handles the three actions of the login dialog that MessageHandler shows: the primary action
 * opens the payment page in a viewer app, submitted text goes to the activity's upload with the
 * dialog, and the secondary action dismisses the dialog and finishes the activity.
 */
package com.cysaza.bianjixingpad;

import android.content.Intent;
import android.net.Uri;

import com.cysaza.bianjixingpad.core.MediaConfig;
import com.cysaza.bianjixingpad.ui.dialogs.InputDialogListener;
import com.cysaza.bianjixingpad.ui.dialogs.LoginDialog;

class PayChoiceListener implements InputDialogListener {
    final MessageHandler handler;

    PayChoiceListener(MessageHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onPrimaryAction(LoginDialog dialog) {
        // For example, a payPath of P and an app key of K give P?act=pay&type=pad&id=K;
        // String.valueOf turns a null payPath into the text null.
        String url = new StringBuilder(String.valueOf(MediaConfig.payPath)).append("?act=pay&type=").append("pad").append("&id=").append(MediaConfig.currentAppKey).toString();
        Intent intent = new Intent().setAction("android.intent.action.VIEW").setData(Uri.parse(url));
        this.handler.activity.startActivity(intent);
    }

    @Override
    public void onTextSubmitted(LoginDialog dialog, String text1, String text2) {
        this.handler.activity.startUpload(dialog, text1, text2);
    }

    @Override
    public void onSecondaryAction(LoginDialog dialog) {
        dialog.dismiss();
        this.handler.activity.finish();
    }
}
