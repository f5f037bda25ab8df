/*
 * Opens the editor screen for a named project, places a clip on the timeline and double-taps its
 * view with touch events to open its settings dialog. It then checks the clip after Complete or
 * Recycle. tearDown closes the screen, clears EditorUtil.initialized and restores
 * QditorActivity.cacheMap, because these statics outlive each test. Music clips are read from
 * track 4 and text clips from track 3 of QditorApplication.cacheManager.
 */
package com.cysaza.bianjixingpad.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.cysaza.bianjixingpad.EditorScreens;
import com.cysaza.bianjixingpad.QditorActivity;
import com.cysaza.bianjixingpad.QditorApplication;
import com.cysaza.bianjixingpad.R;
import com.cysaza.bianjixingpad.effect.clip.Clip;
import com.cysaza.bianjixingpad.core.EditorUtil;
import com.cysaza.bianjixingpad.effect.clip.FileBgmClip;
import com.cysaza.bianjixingpad.effect.clip.TextBaseClip;
import com.cysaza.bianjixingpad.ui.activities.QditorMainActivity;
import com.cysaza.bianjixingpad.ui.views.MySeekBar;
import com.cysaza.bianjixingpad.ui.views.SwitchButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** A double tap on a timeline clip opens its settings; Complete applies them, Recycle removes the clip. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class ClipSettingsTest {
	private ActivityController<QditorMainActivity> controller;

	@After
	public void tearDown() {
		if (controller != null)
			EditorScreens.close(controller);
		// Clears the flag so the next test starts from an uninitialized state.
		EditorUtil.initialized = false;
		QditorActivity.cacheMap = fonts;
	}

	/**
	 * Set when the test instance is built, before a test swaps the map, so tearDown can put back
	 * whatever map was in place.
	 */
	private final java.util.HashMap fonts = QditorActivity.cacheMap;

	private QditorMainActivity open(String name) throws Exception {
		controller = EditorScreens.open(1, name);
		return controller.get();
	}

	private static void tap(View v, long t, int action) {
		// A one-pointer event at (20, 10) whose down time and event time are both t.
		MotionEvent e = MotionEvent.obtain(t, t, action, 20, 10, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Two quick taps on the view, as the gesture detector sees them. */
	private static void doubleTap(View v) {
		// The two taps are 100 ms apart, from the first up to the second down, and each tap lasts
		// 50 ms, inside Android's default double-tap timeout. The final idle runs the callbacks
		// the detector posted.
		long t = SystemClock.uptimeMillis();
		tap(v, t, MotionEvent.ACTION_DOWN);
		tap(v, t + 50, MotionEvent.ACTION_UP);
		tap(v, t + 150, MotionEvent.ACTION_DOWN);
		tap(v, t + 200, MotionEvent.ACTION_UP);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Returns the first track-4 clip that is not the background music, or null when only the
	 * background is left.
	 */
	private static Clip music() {
		for (Object o : QditorApplication.cacheManager.tracks[4].clips)
			if (!((FileBgmClip) o).isBackground())
				return (Clip) o;
		return null;
	}

	@Test
	public void doubleTapOnAMusicClipSetsItsFadesAndVolumeAndRecycleRemovesIt() throws Exception {
		QditorMainActivity a = open("Clips");

		FileBgmClip song = new FileBgmClip(0, 4000, "/sdcard/a.wav");
		song.caption[0] = "a.wav";
		// Idling lets the timeline finish laying out the new clip's view before it is looked up.
		a.timeline.applyClip(song);
		shadowOf(Looper.getMainLooper()).idle();
		FileBgmClip clip = (FileBgmClip) music();
		// A freshly applied song has fade-in on.
		assertTrue(clip.fadeIn);

		doubleTap(clip.view);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// the user switches the fade-in off and sets the volume to 40
		// (the thumb's slide animation only ends in onDraw, which a headless run never calls, so
		// the switch is set to where a tap leaves it)
		((SwitchButton) dialog.findViewById(R.id.IncSwitch)).setOnOff(false);
		((MySeekBar) dialog.findViewById(R.id.translateSeekbar)).setProgress(40);
		// Complete applies the dialog's values to the clip and closes the dialog.
		dialog.findViewById(R.id.btn_complete).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(clip.fadeIn);
		assertEquals(40, clip.volume);

		doubleTap(clip.view);
		Dialog second = ShadowDialog.getLatestDialog();
		// Each double tap builds a new dialog rather than reopening the last one.
		assertTrue(second != dialog && second.isShowing());
		second.findViewById(R.id.btn_recycle).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Recycle removes the song, leaving the project's background clip as the only one on track
		// 4.
		assertEquals(null, music());
		assertEquals(1, QditorApplication.cacheManager.tracks[4].clips.size());
	}

	@Test
	public void aClosedTextDialogLetsTheNextDoubleTapOpenOneAgain() throws Exception {
		// the home screen lists the device's fonts (a headless run has none under /system/fonts)
		QditorActivity.cacheMap = new java.util.HashMap<String, String>();
		// Gives the text dialog at least one font to list.
		QditorActivity.cacheMap.put("DroidSans", "/system/fonts/DroidSans.ttf");
		QditorMainActivity a = open("Texts");
		a.timeline.applyClip(new TextBaseClip(0, 3000, 51));
		shadowOf(Looper.getMainLooper()).idle();
		Clip text = (Clip) QditorApplication.cacheManager.tracks[3].clips.get(0);
		doubleTap(text.view);
		Dialog first = ShadowDialog.getLatestDialog();
		assertTrue(first.isShowing());
		first.findViewById(R.id.btn_complete).performClick();
		// Idle so the dialog finishes closing before the next double tap.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(first.isShowing());
		doubleTap(text.view);
		Dialog second = ShadowDialog.getLatestDialog();
		assertTrue(second != first && second.isShowing());
	}
}
