package com.cysaza.bianjixingpad.ui.activities;

import android.os.Message;

import com.cysaza.bianjixingpad.QditorApplication;

public class PlayerProgressThread extends Thread {
	
	final PlayerActivity owner;
	public PlayerProgressThread(PlayerActivity owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		// The loop checks every 500 ms while PlayerActivity.playing is set. Whenever the player's
		// time has moved (playing, or a seek while paused), the tick moves the time label and the
		// progress bar. Message 5 is sent on every tick once idleCounter exceeds 5000 and the menu
		// is shown. Exceptions are swallowed so polling continues.
		long shownTime = -1;
		while (PlayerActivity.playing) {
			try {
				Thread.sleep(500);
				long time = QditorApplication.player.getPlayTime();
				if (time != shownTime) {
					shownTime = time;
					owner.showPosition();
				}
				owner.idleCounter += 500;
				// controls shown and idle for over five seconds
				if (owner.idleCounter > 5000 && owner.bottomMenu.isShown()) {
					Message msg = owner.handler.obtainMessage();
					msg.what = 5;
					owner.handler.sendMessage(msg);
				}
				
			} catch (Exception e) {
			}
		}
	}
}
