/*
 * Progress dialog that ConnectTask shows while it fetches app keys. Pressing back cancels that
 * task, closes this dialog and cancels the UploadDialog that owns the task.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.Window;

/**
 * 连接服务器时的提示框
 */
public class ConnectProgressDialog extends ProgressDialog {

    final ConnectTask connectTask;
    private ConnectTask asyncTask;

    public ConnectProgressDialog(ConnectTask connectTask, Context context,
                                 ConnectTask asyncTask, String title, String msg) {
        super(context);
        this.connectTask = connectTask;

        setTitle(title);
        setMessage(msg);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // This turns off the default back-key cancel, but the onBackPressed override below still
        // runs on back and does its own teardown.
        setCancelable(false);
        this.asyncTask = asyncTask;
    }

    @Override
    public void onBackPressed() {
        asyncTask.cancel(true);
        dismiss();
        connectTask.owner.cancel();
    }

}
