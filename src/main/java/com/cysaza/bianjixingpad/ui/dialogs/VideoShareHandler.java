/*
 * Handler shared by VideoShareDialog and its title layout. Message 2 is a self-reposting progress
 * tick: while the player exists, it logs and shows the current position, sets the seek bar, and
 * queues another tick 100 ms later. Once player is null the chain stops. Message 6 moves the
 * dialog window by arg1 and arg2.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

import com.cysaza.bianjixingpad.R;
import com.cysaza.bianjixingpad.core.MediaConfig;

class VideoShareHandler extends Handler {
	final VideoShareDialog target;

	VideoShareHandler(VideoShareDialog videosharedialog) {
		super();
		target = videosharedialog;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 2:
			// 用于视频的预览
			if (target.player != null) {
				int current = target.player.getCurrentPosition();
				MediaConfig.logEvent("ShareDlg", " SCENE_CHANGED current=" + current);
				String totald = VideoShareDialog.formatTime(target.duration, true);
				String currentd = VideoShareDialog.formatTime(current, true);

				String s = String.format(target.context.getString(R.string.play_total_time), currentd, totald);
				target.totalTimeText.setText(s);
				// Integer percentage. For example, position 30000 of 120000 gives 25.
				target.progressBar.setProgress(current * 100 / target.duration);
				// Reposting through obtainMessage keeps the ticks going until a removeMessages(2)
				// call or a null player stops them.
				target.handler.sendMessageDelayed(target.handler.obtainMessage(2), 100);
			}
			break;
		case 6:
			// 移动监听
			WindowManager.LayoutParams lp = target.getWindow().getAttributes();
			// The offsets are added to the current window position rather than replacing it.
			lp.x += msg.arg1;
			lp.y += msg.arg2;
			target.getWindow().setAttributes(lp);
			break;
		}
		super.handleMessage(msg);
	}

}
