package com.cysaza.bianjixingpad.ui.views;

import android.os.Handler;
import android.os.Message;

/**
*
* The class is the handler for the LogoEdit class.
*
*/
class LogoEditHandler extends Handler {
    final LogoEdit view;
    LogoEditHandler(LogoEdit view) {
        this.view = view;
    }
    
	@Override
	public void handleMessage(Message msg) {
		// Message 1 redraws the view; other codes only reach the base handler.
		switch(msg.what) {
		case 1:
			view.invalidate();
			break;
		}
		super.handleMessage(msg);
	}
}
