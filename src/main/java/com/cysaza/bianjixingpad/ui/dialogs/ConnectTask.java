/*
 * Background task that asks the server at serverAddress for app keys into MediaConfig.settings and
 * saves them only when the result is 1000. onPreExecute shows a ConnectProgressDialog.
 * doInBackground runs the fetch off the UI thread. onPostExecute dismisses the dialog and hands
 * the code to UploadDialog.handleConnectResult, which starts uploading on 1000.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.content.Context;
import android.os.AsyncTask;

import com.cysaza.bianjixingpad.R;
import com.cysaza.bianjixingpad.upgrade.UpgradeManager;
import com.cysaza.bianjixingpad.core.MediaConfig;

class ConnectTask extends AsyncTask<Void, Void, Integer> {

    final UploadDialog owner;
    private Context context;
    private String serverAddress;
    private ConnectProgressDialog progressDialog = null;

    public ConnectTask(UploadDialog owner, Context context,
                       String serverAddress) {
        this.owner = owner;
        this.context = context;
        this.serverAddress = serverAddress;
    }

    protected Integer checkConnection(Void... paras) {
        int ret = UpgradeManager.fetchAppKeys(serverAddress,
                MediaConfig.settings);
        // 1000 is the code that handleConnectResult treats as success, so any other result leaves
        // the saved keys as they were.
        if (ret == 1000)
            UpgradeManager.saveAppKeys(context, MediaConfig.settings);
        return ret;
    }

    protected void onConnectResult(Integer result) {
        super.onPostExecute(result);
        if (progressDialog != null)
            progressDialog.dismiss();
        owner.handleConnectResult(result);
    }

    @Override
    protected Integer doInBackground(Void... params) {
        return checkConnection(params);
    }

    @Override
    protected void onPostExecute(Integer result) {
        onConnectResult(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        String title = context.getString(R.string.msg_connect);
        String msg = context.getString(R.string.msg_connect_to_qditor);
        // The task is passed twice: once as the dialog's link back to the owning UploadDialog, and
        // once as the task to cancel on back.
        progressDialog = new ConnectProgressDialog(this, context, this, title,
                msg);
        progressDialog.show();
    }

}
