/*
 * Handles messages for a CPlayerScreen: code 201 hides its edit text, and every message is then
 * passed to the base Handler.
 */
package com.cysaza.bianjixingpad.ui.views;

import android.os.Handler;
import android.os.Message;

class PlayerScreenHandler extends Handler {
	final CPlayerScreen screen;
	PlayerScreenHandler(CPlayerScreen screen) {
		this.screen = screen;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 201:
				screen.hideEditText();
				break;
		}
		super.handleMessage(msg);
	}
}
