/*
 * Upload handler. With no network it shows a toast and leaves the options dialog open. With a
 * network and no file at exportPath, it shows a hint, opens the export size dialog instead, and
 * cancels. Otherwise it opens the upload dialog with the stored name, path and upload info, then
 * cancels.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.view.View;
import android.widget.Toast;

import com.cysaza.bianjixingpad.QditorActivity;
import com.cysaza.bianjixingpad.R;
import com.cysaza.bianjixingpad.core.EditorUtil;
import com.cysaza.bianjixingpad.core.MediaFiles;

class SaveUploadClickListener implements android.view.View.OnClickListener {
	final SaveOptionsDialog dialog;

	SaveUploadClickListener(SaveOptionsDialog dialog) {
		this.dialog = dialog;
	}

	public void onClick(View view) {
		if (EditorUtil.isNetworkAvailable(QditorActivity.appContext)) {
			// The video has to be exported before it can be uploaded
			if (!MediaFiles.fileExists(dialog.exportPath)) {
				String msg = dialog.context.getResources().getString(
						R.string.assert_first_export_video);
				Toast.makeText(dialog.context, msg, Toast.LENGTH_SHORT).show();
				ExportSizeDialog exportDialog = new ExportSizeDialog(dialog.context, dialog.filePath, true);
				exportDialog.show();
				dialog.cancel();
			} else {
				UploadDialog uploadDialog = new UploadDialog(dialog.context, dialog.videoName, dialog.exportPath, dialog.exportInfo);
				uploadDialog.show();
				dialog.cancel();
			}
		} else {
			String msg = dialog.context.getResources().getString(
					R.string.msg_not_valid_network);
			Toast.makeText(dialog.context, msg, Toast.LENGTH_SHORT).show();
		}
	}
}
