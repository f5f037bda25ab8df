/*
 * Checks payment status and then fetches upgrade info, behind a non-cancelable progress dialog.
 * onPreExecute shows the dialog, doInBackground runs runTrialCheck, and onPostExecute dismisses
 * the dialog and hands the result and the last retry timeout to the TaskListener.
 */
package com.cysaza.bianjixingpad.upgrade;

import android.content.Context;

import com.cysaza.bianjixingpad.R;
import com.cysaza.bianjixingpad.core.MediaConfig;
import com.cysaza.bianjixingpad.effects.AsyncTaskBase;

public class TrialVerCheckTask extends AsyncTaskBase<Void, Void, VersionInfo> {
	private Context context;
	private TaskListener listener;
	/**
	 * Starts at 10000 and is overwritten with whatever UpgradeManager leaves in the one-element
	 * array, on both success and failure.
	 */
	private int retryTimeout;
	private boolean cancelled = false;
	private TaskProgressDialog progressDialog = null;

	public TrialVerCheckTask(Context context, TaskListener l) {
		this.context = context;
		listener = l;
		retryTimeout = 10000;
	}

	private VersionInfo runTrialCheck() {
		MediaConfig.logEvent("TrialVerCheckTask", "onTrialVerCheckProc s");

		VersionInfo versionInfo = new VersionInfo();
		boolean bIsPayOK2 = false;
		// A one-element array, so UpgradeManager can write a timeout back to this method.
		int[] dwRetryTimeout = new int[1];

		if ( UpgradeManager.checkPayStatus(context, dwRetryTimeout) ) {
			MediaConfig.logEvent("TrialVerCheckTask", "onTrialVerCheckProc IsPayOK2 = true");
			bIsPayOK2 = true;
			// Reset to 10000 before the upgrade request, whatever checkPayStatus left in it.
			dwRetryTimeout[0] = 10000;
			if ( UpgradeManager.getUpgradeInfo(context, bIsPayOK2, true, dwRetryTimeout, versionInfo) ) {

				retryTimeout = dwRetryTimeout[0];
				return versionInfo;
			}
		} else {
			MediaConfig.logEvent("TrialVerCheckTask", "onTrialVerCheckProc IsPayOK2 = false");

			bIsPayOK2 = false;
			dwRetryTimeout[0] = 10000;

			// The unpaid path passes the cancelled flag where the paid path passes true.
			if ( UpgradeManager.getUpgradeInfo(context, bIsPayOK2, cancelled, dwRetryTimeout, versionInfo) ) {
				retryTimeout = dwRetryTimeout[0];
				return versionInfo;
			}
		}

		// Reached when getUpgradeInfo fails; the listener then gets null along with this code.
		retryTimeout = dwRetryTimeout[0];
		return null;
	}

	@Override
	protected VersionInfo doInBackground(Void ... params) {
		return runTrialCheck();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		String title = context.getString(R.string.msg_connect);
		String msg = context.getString(R.string.msg_connect_to_qditor);
		progressDialog = new TaskProgressDialog(this, context, TrialVerCheckTask.this, title, msg);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	@Override
	protected void onPostExecute(VersionInfo result) {
		super.onPostExecute(result);
		if(null != progressDialog) {
			progressDialog.dismiss();
		}
		// Called on success and failure alike; a null result marks failure.
		listener.onUpdateResult(result, retryTimeout);
	}

	/**
	 * Sets the flag that the unpaid branch passes to getUpgradeInfo; nothing else here reads it.
	 */
	public void cancel() {
		this.cancelled = true;
	}
}
