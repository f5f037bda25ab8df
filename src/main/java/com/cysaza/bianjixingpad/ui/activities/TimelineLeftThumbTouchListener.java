/*
 * Drags the left range thumb and seeks both the timeline and the player to the time under it. A
 * down event records the finger's offset within the thumb. Move and up events turn the raw screen
 * x into a margin inside the grandparent view, clamp it between the scrolled left edge plus one
 * thumb width and the right thumb, move the thumb, and convert its margin to a time.
 */
package com.cysaza.bianjixingpad.ui.activities;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.FrameLayout;

import com.cysaza.bianjixingpad.QditorApplication;

class TimelineLeftThumbTouchListener implements OnTouchListener {

	final QditorMainActivity activity;

	TimelineLeftThumbTouchListener(QditorMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int timelineRight = activity.timeline.getWidth()
				+ activity.baseLeft;
		// 时间轴右侧边界
		int action = event.getAction();
		Rect visibleRect = new Rect();
		View parentParent = (View) v.getParent().getParent();
		parentParent.getGlobalVisibleRect(visibleRect);
		// 获得父控件的父控件的全局可见区域
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			activity.touchStartX = (int) event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			// Subtracting touchStartX keeps the thumb at the same offset under the finger as when
			// it was first touched.
			int left = (int) event.getRawX() - 0 - activity.touchStartX
					- visibleRect.left;
			FrameLayout.LayoutParams rightParams = (android.widget.FrameLayout.LayoutParams) activity.rightThumb
					.getLayoutParams();
			if (rightParams.leftMargin < left) {
				// 不能越过右侧滑块
				left = rightParams.leftMargin;
			}
			if (activity.baseLeft - (int) activity.scrollOffset + activity.thumbWidth > left) {
				// 不能越过左侧边界加滑块宽度
				left = activity.baseLeft - (int) activity.scrollOffset
						+ activity.thumbWidth;
			}
			if (left < activity.baseLeft - (int) activity.scrollOffset
					|| left > timelineRight - (int) activity.scrollOffset) {
				// 超出边界时不更新
				break;
			}
			FrameLayout.LayoutParams leftParams = (android.widget.FrameLayout.LayoutParams) activity.leftThumb
					.getLayoutParams();
			leftParams.leftMargin = left;
			leftParams.topMargin = -2;
			activity.leftThumb.setLayoutParams(leftParams);
			int trackWidth = activity.trackWidth - 2 * activity.thumbWidth;
			long totalDuration = activity.timeline.pendingTime;
			// Example: margin 290, startOffset 20, thumb 20, trackWidth 1000 and duration 60000
			// give 250 * 60000 / 1000 = 15000.
			long position = (left - activity.startOffset - 1 * activity.thumbWidth)
					* totalDuration / trackWidth;
			// 重新更新时间轴新的位置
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
