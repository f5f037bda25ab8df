/*
 * Moves a BgMusicDialog's window by a relative offset when it receives a message whose what is 6,
 * and passes every message on to the base Handler.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

class WindowMoveHandler extends Handler {
	final BgMusicDialog host;

	WindowMoveHandler(BgMusicDialog dialog){
		host = dialog;
	}
	@Override
	public void handleMessage(Message msg) {
		switch(msg.what)
		{
		case 6:
			// move the dialog window by the offset carried in the message
			WindowManager.LayoutParams p = host.getWindow().getAttributes();
			// Offsets add to the current position, so x at 100 with arg1 of -20 ends at 80.
			p.x += msg.arg1;
			p.y += msg.arg2;
			host.getWindow().setAttributes(p);
			break;
		}
		
		super.handleMessage(msg);
	}
	
}
