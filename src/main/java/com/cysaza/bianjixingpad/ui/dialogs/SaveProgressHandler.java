/*
 * Handler for the progress dialog's messages. Code 6 moves the window by arg1 and arg2, and code 7
 * sets the bar to arg1 as a percentage of maxProgress. Code 10 restores playback, closes the
 * dialog, and reports onExportDone with the output path whether or not arg1 marks success. Only on
 * success, with openWhenDone set, does it forward code 28 to the host activity, which
 * defaultSetting selects.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.os.Handler;
import android.os.Message;

import com.cysaza.bianjixingpad.QditorActivity;
import com.cysaza.bianjixingpad.ui.activities.PlayerActivity;
import com.cysaza.bianjixingpad.ui.activities.QditorMainActivity;

class SaveProgressHandler extends Handler {
	final SaveProgressDialog dialog;

	SaveProgressHandler(SaveProgressDialog dialog) {
		this.dialog = dialog;
	}

	public void handleMessage(Message message) {
		switch (message.what) {
		case 6:
			// Move the dialog window by the drag offset
			android.view.WindowManager.LayoutParams layoutparams = dialog
					.getWindow().getAttributes();
			layoutparams.x = layoutparams.x + message.arg1;
			layoutparams.y = layoutparams.y + message.arg2;
			dialog.getWindow().setAttributes(layoutparams);
			break;
		case 7:
			// This is integer division, so a progress of 250 out of 1000 gives 25.
			dialog.progressBar.setProgress((message.arg1 * 100)
					/ dialog.maxProgress);
			break;
		case 10:
			dialog.resetPlayer();
			dialog.cancel();
			if (dialog.callback != null)
				dialog.callback.onExportDone(dialog.outputPath);
			boolean success = (message.arg1 > 0);
			if (dialog.openWhenDone && success){
				if (QditorActivity.defaultSetting == 0) {
					Message msg = ((QditorMainActivity) dialog.context).handler.obtainMessage();
					msg.what = 28;
					((QditorMainActivity) dialog.context).handler.sendMessage(msg);
				}else if (QditorActivity.defaultSetting == 1) {
					Message msg = ((PlayerActivity) dialog.context).handler.obtainMessage();
					msg.what = 28;
					((PlayerActivity) dialog.context).handler.sendMessage(msg);
				}
				
				
			}
			break;
		default:
			break;
		}
		super.handleMessage(message);
	}
}
