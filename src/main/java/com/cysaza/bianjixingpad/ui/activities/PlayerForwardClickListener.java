/*
 * Seeks the shared player forward by the project's seekStepSeconds, then stops playback if it was
 * running.
 */
package com.cysaza.bianjixingpad.ui.activities;

import android.view.View;

import com.cysaza.bianjixingpad.QditorApplication;
import com.cysaza.bianjixingpad.core.EditorUtil;

class PlayerForwardClickListener implements View.OnClickListener {
	
	final PlayerActivity owner;
	PlayerForwardClickListener(PlayerActivity owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {
		// The seek happens only while the target stays before the duration. With a 5 s step, a
		// time of 10000 ms and a duration of 12000 ms, 15000 is not below 12000, so the position
		// does not move.
		if (QditorApplication.player.getPlayTime()
				+ EditorUtil.project.settings.seekStepSeconds
				* 1000 < QditorApplication.player
						.getDuration()) {
			QditorApplication.player
					.seekTo((int) (QditorApplication.player
							.getPlayTime() + EditorUtil.project.settings.seekStepSeconds * 1000));
		}

		if (QditorApplication.player.isPlaying()) {
			QditorApplication.player.stop();
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				
			}
		}
	}

}
