/*
 * Clicking the close control only toggles full-screen mode on the player activity.
 */
package com.cysaza.bianjixingpad.ui.activities;

import android.view.View;

class PlayerCloseClickListener implements View.OnClickListener {
	
	final PlayerActivity owner;
	PlayerCloseClickListener(PlayerActivity owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {

		owner.toggleFullScreen();
	}

}
