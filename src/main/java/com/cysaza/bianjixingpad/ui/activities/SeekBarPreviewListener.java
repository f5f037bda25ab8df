/*
 * Turns user drags on the preview seek bar into delayed seek requests. Each request is posted to
 * the activity handler as message 37 with the target time in arg1.
 */
package com.cysaza.bianjixingpad.ui.activities;

import android.os.Message;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import com.cysaza.bianjixingpad.QditorApplication;
import com.cysaza.bianjixingpad.ui.views.MySeekBar;

class SeekBarPreviewListener implements OnSeekBarChangeListener {

	final QditorMainActivity activity;

	SeekBarPreviewListener(QditorMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if (fromUser) {
			// Example: progress 250 of max 1000 with duration 60000 gives 0.25 * 60000 = 15000.
			int duration = (int) (progress / (float) ((MySeekBar) seekBar).getMax() * QditorApplication.player
					.getDuration());
			// 只保留最后一次拖动的定位请求
			activity.handler.removeMessages(37);
			Message msg = activity.handler
					.obtainMessage(37);
			msg.arg1 = duration;
			// Each change within 300 ms replaces the pending message, so a seek is delivered only
			// once the drag pauses.
			activity.handler.sendMessageDelayed(msg, 300);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
