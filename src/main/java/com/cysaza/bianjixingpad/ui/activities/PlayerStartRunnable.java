/*
 * Starts the player activity's sound animation each time it is run.
 */
package com.cysaza.bianjixingpad.ui.activities;

/**
 * Starts the sound animation.
 */
class PlayerStartRunnable implements Runnable {
	final PlayerActivity playerActivity;
	
	PlayerStartRunnable(final PlayerActivity playerActivity) {
		this.playerActivity = playerActivity;
	}
	
	@Override
	public void run() {
		playerActivity.soundAnimation.start();
	}
}
