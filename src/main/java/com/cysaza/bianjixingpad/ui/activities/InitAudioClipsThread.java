/*
 * Worker thread that walks the shared audio list, loads each clip's thumbnail and reports the
 * result to the activity handler. A clip with a positive duration is reported with message 16 and
 * its index. A clip without a positive duration is removed and reported with message 23. The count
 * is read again on each pass because removals shrink the list.
 */
package com.cysaza.bianjixingpad.ui.activities;

import android.os.Message;

import com.cysaza.bianjixingpad.core.MediaConfig;
import com.cysaza.bianjixingpad.effect.clip.Clip;
import com.cysaza.bianjixingpad.effect.clip.FileBgmClip;

class InitAudioClipsThread extends Thread {
	final QditorMainActivity activity;

	InitAudioClipsThread(QditorMainActivity activity) {
		this.activity = activity;
	}

	public void run() {
		int nCount = QditorMainActivity.audioList.getBaseClipCount();
		MediaConfig.logEvent(activity.tag, "InitAudioClips Thread run s, nCount=" +  nCount);
		int i = 0;
		// i only advances for loaded clips; a removed clip shifts the next one into place
		while (true) {

			nCount = QditorMainActivity.audioList.getBaseClipCount();
			if (nCount <= 0)
				break;

			// Setting stopAudioInit ends the walk and clears the flag for the next run.
			if (!activity.stopAudioInit) {
				try {
					Clip clip = QditorMainActivity.audioList
							.getColumnClip(i);
					if(clip.clipType == 61L)
						((FileBgmClip)clip).loadThumbnail();
					else
						clip.loadThumbnail();

					if (clip.duration > 0) {
						Message message = activity.handler
								.obtainMessage();
						message.what = 16;
						message.arg1 = i;
						activity.handler.sendMessage(message);
						if (i == nCount - 1)
							break;
						i++;
					} else {
						Message message = activity.handler
								.obtainMessage();
						message.what = 23;
						// A failing last clip is not removed here. Its message carries arg1 1 and
						// the loop ends; any other failure sends arg1 0 after the removal.
						if (i == nCount - 1) {
							message.arg1 = 1;
							activity.handler.sendMessage(message);
							break;
						}

						message.arg1 = 0;
						QditorMainActivity.audioList.removeColumn(i);
						activity.handler.sendMessage(message);
					}
					sleep(1L);
				} catch (Exception e) {
					// An exception removes the clip at i and ends the whole walk, so later clips
					// are left unloaded.
					QditorMainActivity.audioList.removeColumn(i);
					MediaConfig.logError(activity.tag,
							"InitAudioClips exception err=" + e.toString());
					break;
				}
			} else {
				activity.stopAudioInit = false;
				break;
			}
		}
		MediaConfig.logEvent(activity.tag, "InitAudioClips Thread run e, nCount=" +  nCount);
	}
}
