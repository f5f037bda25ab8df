package com.cysaza.bianjixingpad.effects;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * A Handler that delivers task results (what 1) and progress updates (what 2).
 */
class InternalHandler extends Handler {

	InternalHandler() {
		// Results and progress are delivered on the main thread, whichever thread started the task.
		super(Looper.getMainLooper());
	}

	@Override
	public void handleMessage(Message msg) {
		AsyncTaskResult result = (AsyncTaskResult) msg.obj;
		switch (msg.what) {
		case 1:
			// There is only one result
			result.task.finish(result.data[0]);
			break;
		case 2:
			result.task.onProgressUpdate(result.data);
			break;
		default:
			// should not happen but don't crash
		}
	}


}
