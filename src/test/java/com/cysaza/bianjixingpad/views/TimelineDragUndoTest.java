/*
 * Checks timeline gestures against the undo step. The first test opens an editor with one 8 s song
 * and pinches on the timeline area to double the time scale and the clip's width. It then drags
 * the clip's right edge to trim 2 s and presses Stop while paused to bring the length back. The
 * second test builds the timeline control alone and shows that a drag with no movement marks
 * nothing modified, that a real move shifts the start but not the song's play start, and that
 * processQueue undoes the move.
 */
package com.cysaza.bianjixingpad.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.cysaza.bianjixingpad.EditorScreens;
import com.cysaza.bianjixingpad.QditorActivity;
import com.cysaza.bianjixingpad.QditorApplication;
import com.cysaza.bianjixingpad.R;
import com.cysaza.bianjixingpad.core.EditorUtil;
import com.cysaza.bianjixingpad.effect.clip.Clip;
import com.cysaza.bianjixingpad.effect.clip.FileBgmClip;
import com.cysaza.bianjixingpad.ui.activities.QditorMainActivity;
import com.cysaza.bianjixingpad.ui.views.CTimelineCtrl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class TimelineDragUndoTest {
	private ActivityController<QditorMainActivity> controller;

	// Statics shared with later tests: the timeline control and the screen's edit targets.
	@After
	public void restoreStatics() {
		if (controller != null)
			EditorScreens.close(controller);
		CTimelineCtrl.instance = null;
		QditorActivity.appContext = null;
	}

	/** Fingers (x, y pairs) on the timeline, all in one event. */
	private static void touch(View v, int action, float... xy) {
		// Each finger takes an x, y pair; an odd last value is ignored.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			// Pointer ids run from 0, so the second finger is id 1, the index that the
			// pointer-down and pointer-up actions in the first test carry.
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long t = SystemClock.uptimeMillis();
		// Past the coordinates come meta and button state 0, precision 1 on both axes, and device,
		// edge flags, source and flags all 0; down time equals event time for every event.
		MotionEvent e = MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	@Test
	public void pinchZoomsTheClipsAnEdgeDragTrimsAndStopWhilePausedUndoesIt() throws Exception {
		controller = EditorScreens.open(1, "Trim");
		QditorMainActivity a = controller.get();
		FileBgmClip song = new FileBgmClip(0, 8000, "/sdcard/a.wav");
		song.caption[0] = "a.wav";
		song.sourceLength = 20000;
		a.timeline.applyClip(song);
		shadowOf(Looper.getMainLooper()).idle();
		Clip clip = a.timeline.selectedClip;
		// fingers come to the pinch layout around the scroll view; the clips start at the timeline's padding
		View scroll = a.findViewById(R.id.timelineScroll), area = a.findViewById(R.id.timelineLayout);
		Rect r = a.timeline.getClipRect(clip, 2);
		r.offset(a.timeline.getPaddingLeft() - scroll.getScrollX(), 0);
		// The clip's width before the pinch is the base for the doubling check.
		int y = r.centerY(), width = clip.view.getLayoutParams().width;

		// two fingers on the clip slowly spread to twice their distance: the scale and the clip double
		long scale = EditorUtil.project.settings.timeScale;
		touch(area, MotionEvent.ACTION_DOWN, r.left + 10, y);
		touch(area, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), r.left + 10, y, r.left + 110, y);
		// Twenty steps of 5 px take the fingers from 100 px apart to 200, a ratio of 2.
		for (int i = 1; i <= 20; i++)
			touch(area, MotionEvent.ACTION_MOVE, r.left + 10, y, r.left + 110 + 5 * i, y);
		touch(area, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), r.left + 10, y, r.left + 210, y);
		touch(area, MotionEvent.ACTION_UP, r.left + 10, y);
		assertEquals(2 * scale, EditorUtil.project.settings.timeScale);
		assertEquals(2 * width, clip.view.getLayoutParams().width);

		// the selected clip's right edge dragged 2 s to the left
		r = a.timeline.getClipRect(clip, 2);
		// The rectangle read just above reflects the widened clip; it is shifted into the pinch
		// layout's coordinates as before.
		r.offset(a.timeline.getPaddingLeft() - scroll.getScrollX(), 0);
		// Computed after the pinch, so the 2000 ms are converted at the scale the zoom left.
		int px = EditorUtil.timeToPixel(2000);
		touch(area, MotionEvent.ACTION_DOWN, r.right, y);
		touch(area, MotionEvent.ACTION_MOVE, r.right - px, y);
		touch(area, MotionEvent.ACTION_UP, r.right - px, y);
		// 8000 ms less the 2000 ms dragged off gives 6000.
		assertEquals(6000, clip.duration);

		// paused, the stop button undoes the last change
		a.findViewById(R.id.btnStop).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(8000, clip.duration);
	}

	@Test
	public void aDragWithoutMovementRecordsNothingAndAMoveIsUndone() {
		System.loadLibrary("ffplayer");
		Application app = RuntimeEnvironment.getApplication();
		QditorActivity.appContext = app;
		CTimelineCtrl ctrl = new CTimelineCtrl(app);
		FileBgmClip clip = new FileBgmClip(1000, 4000, "/sdcard/a.wav");
		clip.caption[0] = "a.wav";
		// The clip goes into track 4 and is placed before its rectangle is read.
		ctrl.tracks[4].addClip(clip);
		ctrl.placeClip(4, clip);
		Rect r = ctrl.getClipRect(clip, 1);
		Point p = new Point(r.left + 10, r.centerY()); // grabbed near its left end

		// Reset so the check below sees only what the empty drag did.
		EditorUtil.project.modified = false;
		ctrl.startDrag(clip, p);
		// Ends at the grab point with no update in between, so there is no movement.
		ctrl.endDrag(0, p);
		assertFalse(EditorUtil.project.modified);
		assertEquals(1000, clip.startTime);

		Point moved = new Point(p.x + 200, p.y);
		ctrl.startDrag(clip, p);
		ctrl.onDragUpdate(0, moved);
		ctrl.endDrag(0, moved);
		assertTrue(EditorUtil.project.modified);
		// Only inequality is checked, since the new start depends on how many ms 200 px stand for.
		assertNotEquals(1000, clip.startTime);
		assertEquals(0, clip.playStartTime); // a moved song still starts at its beginning

		// the stop button while paused undoes the last step
		ctrl.processQueue();
		assertEquals(1000, clip.startTime);
		// Stops the player this test used.
		QditorApplication.player.stopAll();
	}
}
