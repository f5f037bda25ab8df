/*
 * Shows a non-cancelable, untitled progress dialog while a NetworkDownloadTask runs; it keeps the
 * task and a listener reference but calls nothing on either.
 */
package com.cysaza.bianjixingpad;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.Window;

public class LoadingDialog extends ProgressDialog {
    final NetworkDownloadTask task;
    private NetworkDownloadTask listener;

    public LoadingDialog(NetworkDownloadTask task, Context context, NetworkDownloadTask listener, String title, String message) {
        super(context);
        this.task = task;
        this.setTitle(title);
        this.setMessage(message);
        // Requested in the constructor because the window feature has to be set before the dialog
        // is shown.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // remove title
        setCancelable(false);
        this.listener = listener;
    }

    // back key is ignored while the dialog is shown
    public void onBackPressed() {
    }
}
