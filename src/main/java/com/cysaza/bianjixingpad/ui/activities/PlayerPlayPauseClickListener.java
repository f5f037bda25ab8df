/*
 * Toggles the shared player between playing and stopped. The button image shows the opposite
 * action: the pause image once playback starts, the play image once it stops.
 */
package com.cysaza.bianjixingpad.ui.activities;

import android.view.View;

import com.cysaza.bianjixingpad.QditorApplication;
import com.cysaza.bianjixingpad.R;

class PlayerPlayPauseClickListener implements View.OnClickListener {
	
	final PlayerActivity owner;
	PlayerPlayPauseClickListener(PlayerActivity owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {

		if (!QditorApplication.player.isPlaying()) {
			owner.playButton.setBackgroundResource(R.drawable.btn_playerpause);
			QditorApplication.player.play();
		}
		else {
			owner.playButton.setBackgroundResource(R.drawable.btn_playerplay);
			QditorApplication.player.stop();
		}
		
	}

}
