/*
 * Worker thread that loads thumbnails for the clips of the shared animation adapter. After each
 * clip it posts message 14 to the activity handler so the UI can refresh.
 */
package com.cysaza.bianjixingpad.ui.activities;

import android.os.Message;

import com.cysaza.bianjixingpad.core.MediaConfig;
import com.cysaza.bianjixingpad.effect.clip.Clip;

class InitAniImageEffectClipsThread extends Thread {
	final QditorMainActivity activity;

	InitAniImageEffectClipsThread(QditorMainActivity activity) {
		this.activity = activity;
	}

	public void run() {
		int nCount = QditorMainActivity.aniAdapter.clips.size();
		// nCount is read once, so clips added later are not visited. Setting stopAniInit ends the
		// loop before the next clip. A failing clip is only logged, and the loop moves on.
		for (int i = 0; (i != nCount) && (!activity.stopAniInit); i++)
		{
			try
			{
				((Clip) QditorMainActivity.aniAdapter.clips.get(i)).loadThumbnail();
				Message message = activity.handler.obtainMessage();
				message.what = 14;
				activity.handler.sendMessage(message);
				sleep(1L);
			}
			catch (Exception e)
			{
				MediaConfig.logError(activity.tag, "InitAniImageEffectClips exception err=" + e.toString());
			}
		}
		// The stop flag is cleared here, so the next run starts unstopped.
		activity.stopAniInit = false;
	}
}
