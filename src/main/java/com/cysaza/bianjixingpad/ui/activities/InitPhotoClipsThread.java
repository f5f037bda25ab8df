/*
 * Worker thread that loads thumbnails for the clips of the shared photo adapter. Type 12 clips are
 * loaded through FilePhotoClip, and message 13 is posted to the activity handler after each clip.
 */
package com.cysaza.bianjixingpad.ui.activities;

import android.os.Message;

import com.cysaza.bianjixingpad.core.MediaConfig;
import com.cysaza.bianjixingpad.effect.clip.Clip;
import com.cysaza.bianjixingpad.effect.clip.FilePhotoClip;

class InitPhotoClipsThread extends Thread {
	final QditorMainActivity activity;

	InitPhotoClipsThread(QditorMainActivity activity) {
		this.activity = activity;
	}

	public void run() {
		int nCount = QditorMainActivity.photoAdapter.clips.size();
		
		MediaConfig.logEvent(activity.tag, "InitPhotoClips Thread run s, nCount=" + nCount);
		// The count is read once. stopPhotoInit ends the loop before the next clip, and a failing
		// clip is only logged, so later clips still load.
		for (int i = 0; (i != nCount) && (!activity.stopPhotoInit); i++)
		{
			try
			{
				Clip clip = (Clip)QditorMainActivity.photoAdapter.clips.get(i);
				if(clip.clipType == 12L)
					((FilePhotoClip)clip).loadThumbnail();
				else
					clip.loadThumbnail();
				Message message = activity.handler.obtainMessage();
				message.what = 13;
				activity.handler.sendMessage(message);
				sleep(1L);
			}
			catch (Exception e)
			{
				MediaConfig.logError(activity.tag, "InitPhotoClips exception err=" + e.toString());
			}
		}
		// The stop flag is cleared whether the loop ended early or not, so the next run starts
		// unstopped.
		activity.stopPhotoInit = false;
		MediaConfig.logEvent(activity.tag, "InitPhotoClips Thread run e, nCount=" + nCount);
	}
}
