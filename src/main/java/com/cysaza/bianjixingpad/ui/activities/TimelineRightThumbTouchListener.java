/*
 * Drags the right range thumb and seeks both the timeline and the player to the time under it.
 * Down records the finger's offset within the thumb. Move and up compute a margin from the raw x,
 * clamp it between the left thumb and the scrolled right edge minus one thumb width, move the
 * thumb, and convert the margin to a time.
 */
package com.cysaza.bianjixingpad.ui.activities;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.FrameLayout;

import com.cysaza.bianjixingpad.QditorApplication;

class TimelineRightThumbTouchListener implements OnTouchListener {

	final QditorMainActivity activity;

	TimelineRightThumbTouchListener(QditorMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int timelineRight = activity.timeline.getWidth()
				+ activity.baseLeft;
		int action = event.getAction();
		Rect visibleRect = new Rect();
		View parentParent = (View) v.getParent().getParent();
		parentParent.getGlobalVisibleRect(visibleRect);
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			activity.touchStartX = (int) event.getX();
			// 设置起始触摸点
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			int left = (int) event.getRawX() - 0 - activity.touchStartX
					- visibleRect.left;
			FrameLayout.LayoutParams leftParams = (android.widget.FrameLayout.LayoutParams) activity.leftThumb
					.getLayoutParams();
			if (leftParams.leftMargin > left) {
				// 不能越过左侧滑块
				left = leftParams.leftMargin;
			}
			// Example: timeline width 900, baseLeft 40, scroll 100 and thumb 20 give a maximum
			// margin of 940 - 100 - 20 = 820.
			if (timelineRight - (int) activity.scrollOffset
					- activity.thumbWidth < left) {
				// 时间轴右侧边界 - 时间轴视图偏移量 - 滑块宽度
				left = timelineRight - (int) activity.scrollOffset
						- activity.thumbWidth;
			}
			if (left < activity.baseLeft - (int) activity.scrollOffset
					|| left > timelineRight - (int) activity.scrollOffset) {
				break;
			}
			FrameLayout.LayoutParams rightParams = (android.widget.FrameLayout.LayoutParams) activity.rightThumb
					.getLayoutParams();
			rightParams.leftMargin = left;
			rightParams.topMargin = -2;
			activity.rightThumb.setLayoutParams(rightParams);
			int trackWidth = activity.trackWidth - 2 * activity.thumbWidth;
			long totalDuration = activity.timeline.pendingTime;
			// Uses the same margin-to-time mapping as the left thumb, so both thumbs measure time
			// from the same origin.
			long position = (left - activity.startOffset - 1 * activity.thumbWidth)
					* totalDuration / trackWidth;
			activity.timeline.seekTo(position, 0);
			QditorApplication.player.stop();
			// The player plays timeline time, so it seeks to the same time.
			QditorApplication.player.seekTo((int) position);
			break;
		default:
			break;
		}
		// Returning false lets the view's own onTouchEvent handle each event as well.
		return false;
	}

}
