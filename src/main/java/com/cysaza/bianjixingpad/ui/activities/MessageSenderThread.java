/*
 * Posts message code 11 to the activity's handler from a new thread, so the handler's own looper
 * thread processes it.
 */
package com.cysaza.bianjixingpad.ui.activities;

import android.os.Message;

class MessageSenderThread extends Thread {

	final QditorMainActivity activity;

	MessageSenderThread(QditorMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Message msg = activity.handler.obtainMessage();
		msg.what = 11;
		activity.handler.sendMessage(msg);
	}
}
