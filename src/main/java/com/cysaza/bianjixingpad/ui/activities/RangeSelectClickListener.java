package com.cysaza.bianjixingpad.ui.activities;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;

import com.cysaza.bianjixingpad.QditorApplication;

class RangeSelectClickListener implements OnClickListener {

	final QditorMainActivity activity;

	RangeSelectClickListener(QditorMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The usable track excludes one thumb width at each end.
		int trackLen = activity.trackWidth - 2 * activity.thumbWidth;
		long totalDuration = activity.timeline.pendingTime;
		FrameLayout.LayoutParams leftParams = (android.widget.FrameLayout.LayoutParams) activity.leftThumb
				.getLayoutParams();
		FrameLayout.LayoutParams rightParams = (android.widget.FrameLayout.LayoutParams) activity.rightThumb
				.getLayoutParams();
		/* 滑块位置转换为时间 */
		// A thumb's margin minus one thumb width is its track pixel, as in the thumb listeners.
		long leftPos = (leftParams.leftMargin - activity.startOffset - activity.thumbWidth)
				* totalDuration / trackLen;
		// Example: trackLen 1000, startOffset 20, thumb 20, margin 290 and duration 60000 give
		// 250 * 60000 / 1000 = 15000. Multiplying first keeps precision.
		long rightPos = (rightParams.leftMargin - activity.startOffset - activity.thumbWidth)
				* totalDuration / trackLen;
		// Playback is paused before the range is applied.
		QditorApplication.player.stop();
		activity.applyRange(leftPos, rightPos);
	}
}
