/*
 * Worker thread that walks the shared media list, loads each clip's thumbnail and reports to the
 * activity handler. A clip with a positive duration gets message 15 with its index. A clip without
 * one is removed and reported with message 22, or kept with arg1 1 when it is the last clip. The
 * count is read again on every pass, so removals shorten the walk.
 */
package com.cysaza.bianjixingpad.ui.activities;

import android.os.Message;

import com.cysaza.bianjixingpad.core.MediaConfig;
import com.cysaza.bianjixingpad.effect.clip.Clip;
import com.cysaza.bianjixingpad.effect.clip.FileMovieClip;

class InitMovieClipsThread extends Thread {
	final QditorMainActivity activity;

	InitMovieClipsThread(QditorMainActivity activity) {
		this.activity = activity;
	}

	public void run() {
		int nCount = QditorMainActivity.mediaList.getBaseClipCount();

		MediaConfig.logEvent(activity.tag, "InitMovieClips Thread run s, nCount=" + nCount);
		int i = 0;
		// i only advances for loaded clips; a removed clip shifts the next one into place
		while (true) {
			// Example with three clips where index 1 has zero duration. Pass 1 loads index 0,
			// sends 15 and sets i to 1. Pass 2 removes index 1 and sends 22. Pass 3 sees a count
			// of 2, loads the former third clip at index 1, sends 15 with arg1 1 and stops because
			// i equals count minus 1.
			nCount = QditorMainActivity.mediaList.getBaseClipCount();
			if (nCount <= 0)
				break;

			if (!activity.stopMovieInit) {
				try {
					Clip clip = QditorMainActivity.mediaList
							.getColumnClip(i);
					if(clip.clipType == 11L)
						((FileMovieClip)clip).loadThumbnail();
					else
						clip.loadThumbnail();
					if (clip.duration > 0) {
						Message message = activity.handler
								.obtainMessage();
						message.what = 15;
						message.arg1 = i;
						activity.handler.sendMessage(message);
						if (i == nCount - 1)
							break;
						i++;
					} else {
						Message message = activity.handler
								.obtainMessage();
						message.what = 22;
						// The last clip is kept rather than removed, and arg1 1 marks that the
						// walk ended on it.
						if (i == nCount - 1) {
							message.arg1 = 1;
							activity.handler.sendMessage(message);
							break;
						}

						message.arg1 = 0;
						QditorMainActivity.mediaList.removeColumn(i);
						activity.handler.sendMessage(message);
					}
					sleep(1L);
				} catch (Exception e) {
					// The failing clip is removed and the same index is retried. After a failing
					// last clip the list is laid out again and the loop ends.
					QditorMainActivity.mediaList.removeColumn(i);
					MediaConfig.logError(activity.tag,
							"InitMovieClips exception err=" + e.toString());
					if (i >= nCount - 1) {
						Message message = activity.handler
								.obtainMessage();
						message.what = 22;
						message.arg1 = 0;
						activity.handler.sendMessage(message);
						break;
					}
				}
			} else {
				// A stop request ends the walk and clears the flag, so the next run starts
				// unstopped.
				activity.stopMovieInit = false;
				break;
			}
		}
		MediaConfig.logEvent(activity.tag, "InitMovieClips Thread run e");
	}
}
