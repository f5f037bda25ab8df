/*
 * Moves its MessageDialog's window on message 6 by adding arg1 to x and arg2 to y; for example,
 * arg1 10 and arg2 -5 add 10 to x and subtract 5 from y. Other messages are ignored.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

class MessageHandler extends Handler {
	final MessageDialog dialog;
	
	MessageHandler(MessageDialog md) {
		this.dialog = md;
	}
	
	@Override
	public void handleMessage(Message msg) {
        switch (msg.what) {
            case 6: {// 如果接收到的是窗口移动消息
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
