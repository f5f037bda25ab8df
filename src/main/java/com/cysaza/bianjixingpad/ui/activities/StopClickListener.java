/*
 * Stops playback if the shared player is playing. Otherwise it marks the player view as not
 * playing, has the timeline control process its queue, and then blocks the calling UI thread for
 * 300 ms.
 */
package com.cysaza.bianjixingpad.ui.activities;

import android.view.View;
import android.view.View.OnClickListener;

import com.cysaza.bianjixingpad.QditorApplication;
import com.cysaza.bianjixingpad.ui.views.CTimelineCtrl;

class StopClickListener implements OnClickListener {

	final QditorMainActivity activity;

	StopClickListener(QditorMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (QditorApplication.player.isPlaying()) {
			//如果当前正在播放
			QditorApplication.player.stop();
		} else {
			QditorMainActivity.instance.playerView.setPlaying(false);
			CTimelineCtrl.instance.processQueue();
			try {
				Thread.sleep(300);
			} catch (Exception e) {
			}
		}
	}
}
