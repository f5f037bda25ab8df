/*
 * Stops a running download when the cancel button is pressed. It flags the dialog, waits on this
 * thread for the download thread to end, then closes the dialog and, if requested, the activity.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.view.View;

import com.cysaza.bianjixingpad.QditorActivity;

class DownloadCancelClickListener implements View.OnClickListener {
	final ApkDownloadDialog2 dialog;
	
	DownloadCancelClickListener(ApkDownloadDialog2 dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		dialog.cancelled = true;
		
		// Wait for the download thread to stop
		try {
			// The thread checks the flag after each read, so this wait lasts up to one read. If no
			// thread was started, the null access is caught and closing continues.
			while (dialog.downloadThread.isAlive()) {
				Thread.sleep(10);
			}
		} catch (Exception e) {
		}
		
		dialog.downloadThread = null;
		
		dialog.cancel();
		if(dialog.finishOnCancel) {
			QditorActivity.instance.finish();
		}
	}
}
