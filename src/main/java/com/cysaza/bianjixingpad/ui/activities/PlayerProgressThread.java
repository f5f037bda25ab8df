package com.cysaza.bianjixingpad.ui.activities;

import android.os.Message;

public class PlayerProgressThread extends Thread {
	
	final PlayerActivity owner;
	public PlayerProgressThread(PlayerActivity owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		// The loop checks every 500 ms while PlayerActivity.playing is set. Message 5 is sent on
		// every tick once idleCounter exceeds 5000 and the menu is shown. Exceptions are swallowed
		// so polling continues.
		while (PlayerActivity.playing) {
			try {
				Thread.sleep(500);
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
