package com.cysaza.bianjixingpad.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Point;
import android.graphics.Rect;

import com.cysaza.bianjixingpad.QditorActivity;
import com.cysaza.bianjixingpad.QditorApplication;
import com.cysaza.bianjixingpad.core.EditorUtil;
import com.cysaza.bianjixingpad.effect.clip.FileBgmClip;
import com.cysaza.bianjixingpad.ui.views.CTimelineCtrl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TimelineDragUndoTest {

	// Statics shared with later tests: the timeline control and the screen's edit targets.
	@After
	public void restoreStatics() {
		CTimelineCtrl.instance = null;
		QditorActivity.appContext = null;
	}

	@Test
	public void aDragWithoutMovementRecordsNothingAndAMoveIsUndone() {
		System.loadLibrary("ffplayer");
		Application app = RuntimeEnvironment.getApplication();
		QditorActivity.appContext = app;
		CTimelineCtrl ctrl = new CTimelineCtrl(app);
		FileBgmClip clip = new FileBgmClip(1000, 4000, "/sdcard/a.wav");
		clip.caption[0] = "a.wav";
		ctrl.tracks[4].addClip(clip);
		ctrl.placeClip(4, clip);
		Rect r = ctrl.getClipRect(clip, 1);
		Point p = new Point(r.centerX(), r.centerY());

		EditorUtil.project.modified = false;
		ctrl.startDrag(clip, p);
		ctrl.endDrag(0, p);
		assertFalse(EditorUtil.project.modified);
		assertEquals(1000, clip.startTime);

		Point moved = new Point(p.x + 200, p.y);
		ctrl.startDrag(clip, p);
		ctrl.onDragUpdate(0, moved);
		ctrl.endDrag(0, moved);
		assertTrue(EditorUtil.project.modified);
		assertNotEquals(1000, clip.startTime);

		// the stop button while paused undoes the last step
		ctrl.processQueue();
		assertEquals(1000, clip.startTime);
		QditorApplication.player.stopAll();
	}
}
