/*
 * Turns the export dialog's outcome into the export screen's result. Start only logs. Done returns
 * RESULT_OK with the output path under the "exportPath" extra. Cancel returns RESULT_CANCELED.
 * Both done and cancel then release the native textures, request one more render of the player
 * surface and finish the activity.
 */
package com.cysaza.bianjixingpad.ui.activities;

import android.app.Activity;
import android.content.Intent;

import com.cysaza.bianjixingpad.QditorActivity;
import com.cysaza.bianjixingpad.core.MediaConfig;
import com.cysaza.bianjixingpad.ui.dialogs.ExportCallback;

/**
 * Listener which return the file path of the result video
 */
class ExportActivityListener implements ExportCallback {
	final ExportActivity exportActivity;
	
	ExportActivityListener(final ExportActivity exportActivity) {
		this.exportActivity = exportActivity;
	}
	
	@Override
	public void onExportStart() {
		MediaConfig.logEvent("ExportActivity", "ExportSizeDlg onOk");
	}

	@Override
	public void onExportDone(final String exportPath) {
		MediaConfig.logEvent("ExportActivity", "OnExportListener onExportComplete, exportPath=" + exportPath);
		Intent intent = new Intent();
		intent.putExtra("exportPath", exportPath);
		exportActivity.setResult(Activity.RESULT_OK, intent);
		// Set only on a completed export; the cancel path leaves this flag as it was.
		exportActivity.notifyOnDestroy = true;
		QditorActivity.nativeReleaseTexture();
		exportActivity.playerScreen.requestRender();
		exportActivity.finish();
	}

	@Override
	public void onExportCancel() {
		MediaConfig.logEvent("ExportActivity", "ExportSizeDlg onCancel");
		exportActivity.setResult(Activity.RESULT_CANCELED);
		QditorActivity.nativeReleaseTexture();
		exportActivity.playerScreen.requestRender();
		exportActivity.finish();
	}
}
