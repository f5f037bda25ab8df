/*
 * Handler for an EffectView: message 1 invalidates the view so it redraws on the handler's looper
 * thread, and other codes are ignored.
 */
package com.cysaza.bianjixingpad.ui.views;

import android.os.Handler;
import android.os.Message;

class EffectViewHandler extends Handler {

	final EffectView view;

	EffectViewHandler(EffectView view) {
		this.view = view;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1: {
			view.invalidate();
			break;
		}

		default:
			break;
		}
		super.handleMessage(msg);
	}

}
