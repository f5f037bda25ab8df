/*
 * Handles RecordDialog messages on the thread that created it. what 6 moves the window by arg1 and
 * arg2, what 7 redraws the volume meter at level arg1, and what 8 shows the Long in obj as elapsed
 * time.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

class RecordDialogHandler extends Handler {
	final RecordDialog dialog;

	RecordDialogHandler(RecordDialog dialog) {
		this.dialog = dialog;
	}

	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 6:
			WindowManager.LayoutParams lp = this.dialog
					.getWindow().getAttributes();
			lp.x = lp.x + msg.arg1;
			lp.y = lp.y + msg.arg2;
			this.dialog.getWindow().setAttributes(lp);
			break;
		case 7:
			this.dialog.updateVolumeBar(msg.arg1);
			break;
		case 8:
			Long millis = (Long) msg.obj;
			this.dialog.updateTimeText(millis.longValue());
		}

		super.handleMessage(msg);
	}
}
