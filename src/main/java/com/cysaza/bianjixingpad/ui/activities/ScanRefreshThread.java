package com.cysaza.bianjixingpad.ui.activities;

import android.os.Message;

class ScanRefreshThread extends Thread {
	
	final QditorMainActivity owner;
	ScanRefreshThread(QditorMainActivity owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		// This only posts message 11. mainHandler then shows progress and starts
		// PrepareTimelineTask.
		Message msg = owner.mainHandler.obtainMessage();
		msg.what = 11;
		owner.mainHandler.sendMessage(msg);
	}
}
