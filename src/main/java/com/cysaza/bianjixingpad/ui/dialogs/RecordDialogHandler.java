package com.cysaza.bianjixingpad.ui.dialogs;

import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

class RecordDialogHandler extends Handler {
	final RecordDialog dialog;

	RecordDialogHandler(RecordDialog paramRecordDialog) {
		this.dialog = paramRecordDialog;
	}

	/**
	 * Runs on the thread that built the dialog, so worker threads route UI changes here. 6 moves
	 * the window, 7 redraws the meter from arg1, 8 shows obj, a Long, as time.
	 */
	public void handleMessage(Message paramMessage) {
		switch (paramMessage.what) {
		case 6:
			WindowManager.LayoutParams localLayoutParams = this.dialog
					.getWindow().getAttributes();
			localLayoutParams.x = localLayoutParams.x + paramMessage.arg1;
			localLayoutParams.y = localLayoutParams.y + paramMessage.arg2;
			this.dialog.getWindow().setAttributes(localLayoutParams);
			break;
		case 7:
			this.dialog.updateVolumeBar(paramMessage.arg1);
			break;
		case 8:
			Long localLong = (Long) paramMessage.obj;
			this.dialog.updateTimeText(localLong.longValue());
		}

		super.handleMessage(paramMessage);
	}
}
