/*
 * Seeks the shared player back by the project's seekStepSeconds, clamped at zero, then stops
 * playback if it was running.
 */
package com.cysaza.bianjixingpad.ui.activities;

import android.view.View;

import com.cysaza.bianjixingpad.QditorApplication;
import com.cysaza.bianjixingpad.core.EditorUtil;

class PlayerRewindClickListener implements View.OnClickListener {
	
	final PlayerActivity owner;
	PlayerRewindClickListener(PlayerActivity owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {

		// With a 5 s step and a time of 3000 ms, 3000 - 5000 is not above 0, so the else branch
		// seeks to 0. A result of exactly 0 also lands there.
		if (QditorApplication.player.getPlayTime()
				- EditorUtil.project.settings.seekStepSeconds
				* 1000 > 0) {
			QditorApplication.player
					.seekTo((int) (QditorApplication.player
							.getPlayTime() - EditorUtil.project.settings.seekStepSeconds * 1000));
		} else {
			QditorApplication.player.seekTo(0);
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
