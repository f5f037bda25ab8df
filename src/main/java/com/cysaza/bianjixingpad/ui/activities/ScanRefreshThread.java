package com.cysaza.bianjixingpad.ui.activities;

import android.os.Message;

class ScanRefreshThread extends Thread {
	
	final QditorMainActivity owner;
	ScanRefreshThread(QditorMainActivity owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		// This only posts message 11. handler then shows progress and starts
		// PrepareTimelineTask.
		Message msg = owner.handler.obtainMessage();
		msg.what = 11;
		owner.handler.sendMessage(msg);
	}
}
