/*
 * Runs UpgradeManager.login for a project path and name off the main thread behind a
 * non-cancelable TaskProgressDialog. It then hands the integer outcome and the LoginDialog
 * callback to the activity's onDialogResult. The Object overrides cast and forward to the typed
 * doInBackground and onPostExecute.
 */
package com.cysaza.bianjixingpad;

import android.content.Context;

import com.cysaza.bianjixingpad.effects.AsyncTaskBase;
import com.cysaza.bianjixingpad.ui.dialogs.LoginDialog;
import com.cysaza.bianjixingpad.upgrade.UpgradeManager;

class ProjectOpenTask extends AsyncTaskBase {
    final QditorActivity activity;
	private Context context;
	private TaskProgressDialog progressDialog = null;

	private LoginDialog callback;
	private String projectPath;
	private String projectName;
	public ProjectOpenTask(QditorActivity activity, Context context, LoginDialog callback, String projectPath, String projectName) {
		super();
        this.activity = activity;
		this.context = context;
		this.callback = callback;
		this.projectPath = projectPath;
		this.projectName = projectName;
	}
	
	protected Integer doInBackground(Void... Types) {
		// The activity and both project fields go straight to login; the returned Integer becomes
		// onPostExecute's argument.
		return UpgradeManager.login(activity, projectPath, projectName);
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
		progressDialog = new TaskProgressDialog(this, context, this, title,
				message);
		progressDialog.setCancelable(false);// 触摸屏幕不得取消对话框
		progressDialog.show();
	}

	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		if (progressDialog != null)
			progressDialog.dismiss();
		
		activity.onDialogResult(result.intValue(), callback);
	}

	@Override
	protected void onPostExecute(Object result) {
		onPostExecute((Integer) result);
	}
}
