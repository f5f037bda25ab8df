/*
 * Runs on the thread that built the download dialog and applies messages to it. Message 6 moves
 * the window, 7 shows download progress, and 36 shows an error message whose confirmation may
 * finish the activity.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

import com.cysaza.bianjixingpad.R;

class DownloadProgressHandler extends Handler {
	final ApkDownloadDialog2 dialog;
	
	DownloadProgressHandler(ApkDownloadDialog2 dialog) {
		super();
		this.dialog = dialog;
	}
	
	@Override
	public void handleMessage(Message msg) {
        switch (msg.what) {
            case 6: {// 如果接收到的是窗口移动消息
    			WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
    			// arg1 and arg2 are offsets added to the current window position, not absolute
    			// coordinates.
    			p.x += msg.arg1;
    			p.y += msg.arg2;						
    			dialog.getWindow().setAttributes(p);
            }
            break;
            case 7: {
            	// The float cast avoids integer division: 512000 bytes of a 2048000 maximum gives
            	// 25.0, shown as "25.0%" next to "512000/2048000".
            	float percent = (float)msg.arg1 / dialog.progressBar.getMax() * 100;
            	
            	dialog.percentText.setText(String.format("%.1f", percent)+"%");
            	dialog.sizeText.setText(String.format("%d",msg.arg1)+"/"+dialog.progressBar.getMax());
            	
            	dialog.progressBar.setProgress(msg.arg1);
            }
            break;
            case 36: {
            	String message = dialog.context.getResources().getString(R.string.msg_apkdown_error);
            	new MessageDialog(dialog.context, message, new AlertConfirmCallback(this)).show();
            }
            break;
        }
        super.handleMessage(msg);
    }
}
