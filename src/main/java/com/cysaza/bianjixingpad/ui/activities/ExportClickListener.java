/*
 * Starts export from the main screen after stopping any playback. With no clips on the first track
 * it shows the no-video-file message. Otherwise it opens the save options dialog with a resolved
 * output path, the project name, the raw export file and the upload info.
 */
package com.cysaza.bianjixingpad.ui.activities;

import android.view.View;
import android.view.View.OnClickListener;

import com.cysaza.bianjixingpad.QditorApplication;
import com.cysaza.bianjixingpad.R;
import com.cysaza.bianjixingpad.core.MediaFiles;
import com.cysaza.bianjixingpad.ui.dialogs.ActionDialog;
import com.cysaza.bianjixingpad.ui.dialogs.SaveOptionsDialog;

class ExportClickListener implements OnClickListener {

	final QditorMainActivity activity;

	ExportClickListener(QditorMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Only track 0 is checked, so clips on other tracks do not make the project count as
		// non-empty.
		if (QditorApplication.cacheManager.tracks[0].clips.size() == 0) {
			// 如果缓存管理器中没有视频文件就是空项目
			if (QditorApplication.player.isPlaying()) {
				QditorApplication.player.stop();
			}
			String msg = activity
					.getResources().getString(R.string.msg_no_videofile);
			new ActionDialog(activity, msg).show();
		} else {
			if (QditorApplication.player.isPlaying()) {
				QditorApplication.player.stop();
			}
			// exportFile must not be null here, since equals is called on it directly.
			String exportPath = activity.exportFile;
			// An empty exportFile falls back to the DCIM folder: project "demo" gives dcimPath +
			// "/demo.mp4".
			if (exportPath.equals("")) {
				exportPath = MediaFiles.dcimPath + "/"
						+ activity.projectName + ".mp4";
			}
			// The unresolved exportFile, possibly empty, is passed alongside the resolved path.
			SaveOptionsDialog saveDialog = new SaveOptionsDialog(activity,
					exportPath, activity.projectName, activity.exportFile,
					activity.uploadInfo);
			saveDialog.show();
		}
	}
}
