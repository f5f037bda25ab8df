package com.cysaza.bianjixingpad.views;

import static com.cysaza.bianjixingpad.EditorScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cysaza.bianjixingpad.EditorScreens;
import com.cysaza.bianjixingpad.QditorApplication;
import com.cysaza.bianjixingpad.R;
import com.cysaza.bianjixingpad.effect.clip.FileBgmClip;
import com.cysaza.bianjixingpad.ui.activities.QditorMainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** Play, pause, stop, the seek bar and the range thumbs move the player and the time labels. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class PlayControlsTest {
	private ActivityController<QditorMainActivity> controller;

	@After
	public void tearDown() {
		if (controller != null)
			EditorScreens.close(controller);
	}

	private static void touch(View v, int action, float rawX) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, rawX, 5, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Drags a range thumb dx pixels; the timeline's time then. */
	private static long drag(QditorMainActivity a, View thumb, int dx) {
		int before = ((FrameLayout.LayoutParams) thumb.getLayoutParams()).leftMargin;
		Rect area = new Rect(); // the finger's screen x is the thumb's margin plus the timeline area's left
		((View) thumb.getParent().getParent()).getGlobalVisibleRect(area);
		touch(thumb, MotionEvent.ACTION_DOWN, 0);
		touch(thumb, MotionEvent.ACTION_MOVE, area.left + before + dx);
		touch(thumb, MotionEvent.ACTION_UP, area.left + before + dx);
		assertEquals(before + dx, ((FrameLayout.LayoutParams) thumb.getLayoutParams()).leftMargin);
		return a.timeline.currentTime;
	}

	private static String clock(long ms) {
		long cs = ms / 10;
		return String.format("00:%02d:%02d.%02d", cs / 6000, cs % 6000 / 100, cs % 100);
	}

	private static String text(QditorMainActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void buttonsSeekBarAndThumbsMoveThePlayerAndTheClock() throws Exception {
		controller = EditorScreens.open(1, "Play");
		QditorMainActivity a = controller.get();
		FileBgmClip song = new FileBgmClip(0, 8000, "/sdcard/a.wav");
		song.caption[0] = "a.wav";
		a.timeline.applyClip(song);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(8000, QditorApplication.player.getDuration());

		View play = a.findViewById(R.id.btnPlay);
		play.performClick();
		assertTrue(QditorApplication.player.isPlaying());
		play.performClick(); // pause
		assertFalse(QditorApplication.player.isPlaying());
		play.performClick();
		a.findViewById(R.id.btnStop).performClick();
		assertFalse(QditorApplication.player.isPlaying());

		// the seek bar at a quarter: after the drag rests, the preview and the clock go to 2 s
		SeekBar bar = (SeekBar) a.findViewById(R.id.seekPreview);
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 250, true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(2000, a.timeline.currentTime);
		waitFor(() -> QditorApplication.player.getPlayTime() == 2000);
		assertEquals("00:00:02.00", ((TextView) a.findViewById(R.id.txtStartTime)).getText().toString());

		// dragging the left range thumb to the right seeks the timeline and the player with it
		controller.windowFocusChanged(true); // the range bar takes its metrics once laid out and focused
		View left = a.findViewById(R.id.leftThumb);
		assertTrue(left.getWidth() > 0);
		long time = drag(a, left, 100);
		assertTrue(time > 0 && time != 2000);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(QditorApplication.player.isPlaying());
		// the player goes to the thumb's time, and the clock shows that time, not the one before
		waitFor(() -> QditorApplication.player.getPlayTime() == time);
		assertEquals(clock(time), text(a, R.id.txtStartTime));

		// the right thumb starts on screen; Apply starts at the left thumb and ends within the project
		View right = a.findViewById(R.id.rightThumb);
		int end = ((FrameLayout.LayoutParams) right.getLayoutParams()).leftMargin + right.getWidth();
		assertTrue(end <= ((View) right.getParent()).getWidth());
		a.findViewById(R.id.btnRangeApply).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(clock(time), text(a, R.id.txtStartTime));
		assertTrue(text(a, R.id.txtEndTime).compareTo(clock(time)) > 0);
		assertTrue(text(a, R.id.txtEndTime).compareTo(clock(8000)) <= 0);
		// dragged left, it goes to an earlier time than the project's end, and the clock shows it
		long rightTime = drag(a, right, -50);
		assertTrue(rightTime > time && rightTime < 8000);
		shadowOf(Looper.getMainLooper()).idle();
		waitFor(() -> QditorApplication.player.getPlayTime() == rightTime);
		assertEquals(clock(rightTime), text(a, R.id.txtStartTime));
	}
}
