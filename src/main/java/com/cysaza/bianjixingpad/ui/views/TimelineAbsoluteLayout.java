/*
 * Watches touches passing to the timeline and turns a two-finger pinch into a change of the
 * project's time scale. A second finger more than 5 px from the first locks the timeline scroll
 * view and enters zoom mode. Later moves scale timeScale by the span ratio, clamp it to 10..80,
 * lay the timeline out again and scroll it to the play position. touchMode is static, so every
 * instance shares one mode.
 */
package com.cysaza.bianjixingpad.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsoluteLayout;

import com.cysaza.bianjixingpad.QditorApplication;
import com.cysaza.bianjixingpad.core.EditorUtil;

public class TimelineAbsoluteLayout extends AbsoluteLayout{
	public static int touchMode = 0;
	public static int MODE_IDLE = 0;
	public static int MODE_PRESSED = 1;
	public static int MODE_ZOOM = 2;
	private float lastSpan = 0, currentSpan = 0;
	private boolean scaling = false;

	public TimelineAbsoluteLayout(Context context){
		super(context);
	}

	public TimelineAbsoluteLayout(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	public TimelineAbsoluteLayout(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}

	/**
	 * Distance between the first two pointers; it is reached only after a second pointer has gone
	 * down.
	 */
	private float getPointerSpan(MotionEvent event){
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev){
		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_DOWN) {
			touchMode = MODE_PRESSED;
		} else if (action == MotionEvent.ACTION_POINTER_DOWN) {
			lastSpan = getPointerSpan(ev);
			if (lastSpan > 5) {
				CTimelineCtrl.timelineScroll.locked = true;
				scaling = true;
				touchMode = MODE_ZOOM;
				// Returning false lets the pinch keep reaching the children instead of this layout
				// taking the gesture.
				return false;
			}
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
			// After a pinch, the first finger lift keeps the scroll lock and clears the flag, so
			// only a later lift unlocks it.
			if (scaling) {
				scaling = false;
			} else {
				CTimelineCtrl.timelineScroll.locked = false;
			}
			touchMode = MODE_IDLE;
		} else if (action == MotionEvent.ACTION_MOVE && touchMode == MODE_ZOOM) {
			currentSpan = getPointerSpan(ev);
			if (currentSpan > 5) {
				// 双指缩放时间线，缩放比例限制在 10 到 80 之间
				float scale = currentSpan / lastSpan * EditorUtil.project.settings.timeScale;
				// For example, with timeScale 20, a pinch from 100 px to 150 px gives 30; results
				// outside 10..80 are held at the nearest limit.
				if (scale < 10.0F) {
					scale = 10.0F;
				} else if (scale > 80.0F) {
					scale = 80.0F;
				}
				EditorUtil.project.settings.timeScale = (long) (scale);
				CTimelineCtrl.instance.refreshLayouts(5);
				CTimelineCtrl.instance.setPendingTime(CTimelineCtrl.instance.pendingTime);
				// Scrolls so the current play time sits at the left edge at the new scale.
				CTimelineCtrl.timelineScroll.scrollTo(EditorUtil.timeToPixel((int) QditorApplication.player.getPlayTime()), 0);
				// The fraction the whole-number scale dropped stays in lastSpan, so a slow pinch
				// (many small moves, each under one step) still zooms in.
				lastSpan = currentSpan * EditorUtil.project.settings.timeScale / scale;
			}
			// Zoom moves are never intercepted, so the children still get them.
			return false;
		}

		return super.onInterceptTouchEvent(ev);
	}
}
