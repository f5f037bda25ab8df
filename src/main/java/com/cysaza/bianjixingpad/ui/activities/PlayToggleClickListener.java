/*
 * Toggles the shared player between playing and stopped and swaps the button image to match.
 */
package com.cysaza.bianjixingpad.ui.activities;

import android.view.View;
import android.view.View.OnClickListener;

import com.cysaza.bianjixingpad.QditorApplication;
import com.cysaza.bianjixingpad.R;

class PlayToggleClickListener implements OnClickListener {
	final QditorMainActivity activity;

	PlayToggleClickListener(QditorMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (!QditorApplication.player.isPlaying()) {
			// A timeline whose duration is zero or less leaves both the player and the button
			// unchanged.
			if (QditorApplication.player.getDuration() > 0) {
				activity.playButton.setBackgroundResource(R.drawable.btn_pause);
				QditorApplication.player.play();
			}
		} else {
			activity.playButton.setBackgroundResource(R.drawable.btn_play);
			QditorApplication.player.stop();
		}
	}

}
