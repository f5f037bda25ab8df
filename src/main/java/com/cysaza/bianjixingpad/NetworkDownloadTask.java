/*
 * Checks for a newer app version off the main thread and, when one is available, opens a download
 * dialog for it. onPreExecute shows a LoadingDialog. The typed doInBackground asks UpgradeManager
 * and either returns the filled VersionInfo or posts a status message to the activity's handler.
 * onPostExecute dismisses the dialog and starts the download for a non-null result, while the
 * Object overrides only cast and forward to the typed overloads.
 */
package com.cysaza.bianjixingpad;

import android.content.Context;
import android.os.Message;

import com.cysaza.bianjixingpad.effects.AsyncTaskBase;
import com.cysaza.bianjixingpad.ui.dialogs.ApkDownloadDialog2;
import com.cysaza.bianjixingpad.upgrade.UpgradeManager;
import com.cysaza.bianjixingpad.upgrade.VersionInfo;

class NetworkDownloadTask extends AsyncTaskBase {
    final QditorActivity activity;
    private Context context;
    private LoadingDialog progressDialog = null;

    public NetworkDownloadTask(QditorActivity activity, Context context) {
        super();
        this.activity = activity;
        this.context = context;
    }

    protected VersionInfo doInBackground(Void... Types) {
        VersionInfo info = new VersionInfo();
        // The check uses the static QditorActivity.instance, not the activity field, and fills
        // info in place.
        int result = UpgradeManager.checkNewVersion(QditorActivity.instance, info);

        // every result other than 10006 is reported through the activity's handler
        if (result == 10006) {
            return info;
        } else {
            Message msg = activity.messageHandler.obtainMessage();
            // Codes other than 1000, 1001, 1002 and 1004 leave arg1 unset.
            switch (result) {
                case 1000:
                    msg.arg1 = R.string.msg_recent_version;
                    break;
                case 1001:
                    msg.arg1 = R.string.msg_not_valid_network;
                    break;
                case 1002:
                    msg.arg1 = R.string.msg_no_server;
                    break;
                case 1004:
                    msg.arg1 = R.string.msg_apkdown_error;
                    break;
            }
            // what 20 marks a version-check status; for example result 1001 arrives with arg1 set
            // to msg_not_valid_network.
            msg.what = 20;
            activity.messageHandler.sendMessage(msg);
        }
        return null;
    }

    @Override
    protected Object doInBackground(Object... params) {
        return doInBackground((Void[]) params);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        String title = context.getString(R.string.msg_connect);
        String message = context.getString(R.string.msg_connect_to_qditor);
        progressDialog = new LoadingDialog(this, context, this, title, message);
        progressDialog.setCancelable(false);//触摸屏幕不得取消对话框
        progressDialog.show();
    }

    protected void onPostExecute(VersionInfo result) {
        super.onPostExecute(result);
        // The null guard covers onPostExecute running when onPreExecute never created the dialog.
        if (progressDialog != null)
            progressDialog.dismiss();
        if (result != null) {
            ApkDownloadDialog2 downloadDialog = new ApkDownloadDialog2(QditorActivity.instance);
            downloadDialog.setFinishOnCancel(true);
            downloadDialog.show();
            // The download dialog is set to finish on cancel, then given the URL and length from
            // the VersionInfo.
            downloadDialog.startDownload(result.apkUrl, result.apkLen);
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        onPostExecute((VersionInfo) result);
    }
}
