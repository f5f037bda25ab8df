/*
 * Exercises the ways clips leave the timeline. The first test opens an editor screen and adds two
 * photos, an effect image, a text and two songs through applyClip. It drags one effect, one song
 * and one photo onto their trash targets with hand-built drag events, then presses each clear
 * button and answers yes in its dialog. The second test builds the timeline control alone, fills
 * tracks 2, 3 and 4 directly and calls clearTrack for groups 1 and 2.
 */
package com.cysaza.bianjixingpad.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipDescription;
import android.os.Looper;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.cysaza.bianjixingpad.EditorScreens;
import com.cysaza.bianjixingpad.QditorActivity;
import com.cysaza.bianjixingpad.QditorApplication;
import com.cysaza.bianjixingpad.R;
import com.cysaza.bianjixingpad.effect.clip.Clip;
import com.cysaza.bianjixingpad.effect.clip.EmptyImageClip;
import com.cysaza.bianjixingpad.effect.clip.FileBgmClip;
import com.cysaza.bianjixingpad.effect.clip.FilePhotoClip;
import com.cysaza.bianjixingpad.effect.clip.TextBaseClip;
import com.cysaza.bianjixingpad.player.Track;
import com.cysaza.bianjixingpad.ui.activities.QditorMainActivity;
import com.cysaza.bianjixingpad.ui.views.CTimelineCtrl;
import com.cysaza.bianjixingpad.ui.views.EffectView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class TimelineClearTest {
	/**
	 * Stays null in the second test, which opens no screen, so the after-method skips closing it.
	 */
	private ActivityController<QditorMainActivity> controller;

	// Statics shared with later tests: the timeline control and the screen's edit targets.
	@After
	public void restoreStatics() {
		if (controller != null)
			EditorScreens.close(controller);
		// The second test sets the context and builds a control of its own; both are dropped so
		// the next test does not inherit them.
		CTimelineCtrl.instance = null;
		QditorActivity.appContext = null;
		EffectView.MODE_AUDIO = 2; // a long press's drag flag, cleared when its drag ends
	}

	/** DragEvent.obtain is hidden: (action, x, y, offsetX, offsetY, flags, localState, description, data, surface, permissions, result). */
	private static DragEvent drag(int action, Clip clip) throws Exception {
		// Only a 12-parameter obtain matches. The clip goes in as the local state, which drop
		// targets can read back with getLocalState, and the final true is the drag's result.
		for (Method m : DragEvent.class.getDeclaredMethods())
			if (m.getName().equals("obtain") && m.getParameterTypes().length == 12)
				return (DragEvent) m.invoke(null, action, 0f, 0f, 0f, 0f, 0, clip,
						new ClipDescription("clip", new String[] { ClipDescription.MIMETYPE_TEXT_PLAIN }), null, null, null, true);
		throw new AssertionError("no DragEvent.obtain");
	}

	/** A long press on the clip starts its drag; the system then lets it fall on the trash target. */
	private static void dragToTrash(QditorMainActivity a, Clip clip, int target) throws Exception {
		// Only a down event is sent. Running the main looper past the long-press timeout, with 100
		// ms to spare, lets the pending long press fire and begin the clip's drag.
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0);
		clip.view.dispatchTouchEvent(e);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
		View trash = a.findViewById(target);
		// Each view gets the sequence a drag would bring it. The trash target must return true to
		// DRAG_STARTED, which is how an Android view accepts the events that follow.
		a.timeline.dispatchDragEvent(drag(DragEvent.ACTION_DRAG_STARTED, clip));
		assertTrue(trash.dispatchDragEvent(drag(DragEvent.ACTION_DRAG_STARTED, clip)));
		trash.dispatchDragEvent(drag(DragEvent.ACTION_DRAG_ENTERED, clip));
		trash.dispatchDragEvent(drag(DragEvent.ACTION_DROP, clip));
		trash.dispatchDragEvent(drag(DragEvent.ACTION_DRAG_ENDED, clip));
		a.timeline.dispatchDragEvent(drag(DragEvent.ACTION_DRAG_ENDED, clip));
		// Runs the work the drop posted, so the caller's checks see its effects.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Works only when pressing the button opens a dialog with a yes button, which is then pressed.
	 */
	private static void confirm(QditorMainActivity a, int button) {
		a.findViewById(button).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_question_yes).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Callers keep the returned selected clip rather than their argument, so later checks follow
	 * the object the timeline holds after applyClip.
	 */
	private static Clip add(QditorMainActivity a, Clip clip) {
		clip.caption[0] = "c" + clip.clipType;
		a.timeline.applyClip(clip);
		shadowOf(Looper.getMainLooper()).idle();
		return a.timeline.selectedClip;
	}

	@Test
	public void clipsDraggedToTheTrashTargetsGoAndTheClearButtonsEmptyTheirTracks() throws Exception {
		controller = EditorScreens.open(1, "Trash");
		QditorMainActivity a = controller.get();
		Track[] tracks = QditorApplication.cacheManager.tracks;
		add(a, new FilePhotoClip(0, 3000, "/sdcard/a.jpg"));
		Clip photo = add(a, new FilePhotoClip(0, 3000, "/sdcard/b.jpg"));
		Clip fx = add(a, new EmptyImageClip(0, 3000, 0));
		add(a, new TextBaseClip(0, 3000, 51));
		add(a, new FileBgmClip(0, 8000, "/sdcard/a.wav"));
		Clip song = add(a, new FileBgmClip(0, 8000, "/sdcard/b.wav"));
		// Kept before the drag so the test can check afterwards that the removed clip's view has
		// left its parent.
		EffectView view = fx.view;

		dragToTrash(a, fx, R.id.dropTargetEffect);
		assertFalse(tracks[2].clips.contains(fx));
		assertEquals(null, view.getParent());
		dragToTrash(a, song, R.id.dropTargetMusic);
		assertFalse(tracks[4].clips.contains(song));
		assertEquals(2, tracks[4].clips.size());
		dragToTrash(a, photo, R.id.dropTargetMain);
		// Two photos were added and one was dragged away, leaving one on the main track.
		assertEquals(1, tracks[0].clips.size());

		confirm(a, R.id.btnClearTracks);
		assertEquals(0, tracks[2].clips.size() + tracks[3].clips.size());
		confirm(a, R.id.btnClearAudio);
		assertEquals(1, tracks[4].clips.size()); // the background music, now "None"
		confirm(a, R.id.btnRemoveAll);
		assertEquals(0, tracks[0].clips.size() + tracks[1].clips.size());
		assertEquals(1, a.timeline.getChildCount());
	}

	/**
	 * Skips applyClip: the clip gets a fresh view and is appended to the track's list, with no
	 * placing call.
	 */
	private static Clip put(CTimelineCtrl ctrl, int track, Clip clip, Application app) {
		clip.view = new EffectView(app);
		ctrl.tracks[track].clips.add(clip);
		return clip;
	}

	@Test
	public void clearGroupOneEmptiesImageAndTextAndGroupTwoResetsTheMusic() {
		// Loaded directly because this test builds the timeline control without opening a screen.
		System.loadLibrary("ffplayer");
		Application app = RuntimeEnvironment.getApplication();
		QditorActivity.appContext = app;
		CTimelineCtrl ctrl = new CTimelineCtrl(app);
		put(ctrl, 2, new EmptyImageClip(0, 3000, 0), app);
		put(ctrl, 3, new TextBaseClip(0, 3000, 51), app);
		FileBgmClip bgm = (FileBgmClip) put(ctrl, 4, new FileBgmClip(0, 8000, "/sdcard/Love.mp3"), app);
		// Marks this song as the background music, the one clearTrack(2) keeps.
		bgm.background = true;
		put(ctrl, 4, new FileBgmClip(1000, 4000, "/sdcard/a.wav"), app);

		// Group 1 empties tracks 2 and 3 and leaves both clips on track 4.
		ctrl.clearTrack(1);
		assertEquals(0, ctrl.tracks[2].clips.size());
		assertEquals(0, ctrl.tracks[3].clips.size());
		assertEquals(2, ctrl.tracks[4].clips.size());

		ctrl.clearTrack(2);
		// the background music stays on its track as "None"; other audio goes
		assertEquals(1, ctrl.tracks[4].clips.size());
		assertSame(bgm, ctrl.tracks[4].clips.get(0));
		assertEquals("None", bgm.caption[0]);
		assertEquals(0, bgm.duration);
		assertFalse(bgm.fileExists);
		// The control works on the same Track objects the cache manager holds.
		assertSame(QditorApplication.cacheManager.tracks[4], ctrl.tracks[4]);
		QditorApplication.player.stopAll();
	}
}
