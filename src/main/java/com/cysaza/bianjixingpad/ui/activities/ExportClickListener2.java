package com.cysaza.bianjixingpad.ui.activities;

import android.view.View;

import com.cysaza.bianjixingpad.QditorApplication;
import com.cysaza.bianjixingpad.core.MediaFiles;
import com.cysaza.bianjixingpad.ui.dialogs.SaveOptionsDialog;

/**
 * Stops playback if needed and shows the save options dialog.
 * If there is no export file yet, a path built from the project title is used.
 *
 */
class ExportClickListener2 implements View.OnClickListener {
	final PlayerActivity playerActivity;
	
	ExportClickListener2(PlayerActivity playerActivity) {
		this.playerActivity = playerActivity;
	}
	
	@Override
	public void onClick(View v) {
		if (QditorApplication.player.isPlaying()) {
			QditorApplication.player.stop();
			// Gives the player 300 ms after stop() before the dialog opens. The sleep blocks the
			// calling thread.
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {}
		}

		String path = playerActivity.exportFile;

		// An empty exportFile falls back to dcimPath + "/" + projectTitle + ".mp4", so a title
		// "trip" ends in "/trip.mp4".
		if(path.equals("")) {
			// Sets the file path for the video to be exported
			path = new StringBuilder()
					.append(MediaFiles.dcimPath)
					.append("/")
					.append(playerActivity.projectTitle)
					.append(".mp4")
					.toString();
			
		}

		// The dialog receives both the resolved path and the raw exportFile, which may still be
		// empty.
		new SaveOptionsDialog(playerActivity, path, playerActivity.projectName,
				playerActivity.exportFile, playerActivity.uploadInfo).show();
	}
}
