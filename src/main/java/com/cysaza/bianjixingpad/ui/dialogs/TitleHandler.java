/*
 * Moves the VideoSettingDialog window on message 6 by adding arg1 to x and arg2 to y of its layout
 * parameters, then writing them back. Other messages pass straight to Handler.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

class TitleHandler extends Handler {
	final VideoSettingDialog dialog;
	
	TitleHandler(VideoSettingDialog videoSettingDialog) {
		this.dialog = videoSettingDialog;
	}
	
	@Override
	public void handleMessage(Message msg) {
        switch (msg.what) {
            case 6: {// window move message
    			WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
    			p.x += msg.arg1;
    			p.y += msg.arg2;						
    			dialog.getWindow().setAttributes(p);
            }
            break;
        }
        super.handleMessage(msg);
    }
}
