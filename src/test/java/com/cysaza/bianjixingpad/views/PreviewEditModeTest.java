package com.cysaza.bianjixingpad.views;

import static com.cysaza.bianjixingpad.EditorScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.cysaza.bianjixingpad.EditorScreens;
import com.cysaza.bianjixingpad.QditorActivity;
import com.cysaza.bianjixingpad.QditorApplication;
import com.cysaza.bianjixingpad.R;
import com.cysaza.bianjixingpad.core.MediaFiles;
import com.cysaza.bianjixingpad.effect.clip.Clip;
import com.cysaza.bianjixingpad.effect.clip.TextBalloonClip;
import com.cysaza.bianjixingpad.ui.activities.QditorMainActivity;
import com.cysaza.bianjixingpad.ui.views.CPlayerScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.stream.Stream;

/** Text on the editor's preview is moved, scaled, turned and retyped; the clip keeps it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class PreviewEditModeTest {
	private ActivityController<QditorMainActivity> controller;

	// The screen's edit targets are statics shared with later tests.
	@After
	public void tearDown() {
		if (controller != null)
			EditorScreens.close(controller);
		QditorActivity.clipEffect = null;
		QditorActivity.secondaryEffect = null;
	}

	private static void idle(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private long downTime;

	/** One event with a finger at each (x, y) pair; the second finger's up and down use index 1. */
	private void touch(View v, int action, float... xy) {
		long t = SystemClock.uptimeMillis();
		if (action == MotionEvent.ACTION_DOWN)
			downTime = t;
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			ids[i] = new MotionEvent.PointerProperties();
			ids[i].id = i;
			at[i] = new MotionEvent.PointerCoords();
			at[i].x = xy[2 * i];
			at[i].y = xy[2 * i + 1];
		}
		if (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP)
			action |= 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		MotionEvent e = MotionEvent.obtain(downTime, t, action, n, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
		idle(20);
	}

	@Test
	public void aBalloonIsMovedScaledTurnedAndRetypedOnThePreviewAndTheClipKeepsIt() throws Exception {
		// the first start copies the presets out of the app (FirstStartAssetsTest); the text library lists them
		Path from = Paths.get("src/main/assets/Qditor");
		try (Stream<Path> files = Files.walk(from)) {
			for (Path f : (Iterable<Path>) files::iterator) {
				Path to = Paths.get(MediaFiles.effectsAssetsPath, from.relativize(f).toString());
				if (Files.isRegularFile(f)) {
					Files.createDirectories(to.getParent());
					Files.copy(f, to, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), QditorMainActivity.class);
		intent.putExtra("flag", 1);
		intent.putExtra("projectName", "Balloon");
		controller = Robolectric.buildActivity(QditorMainActivity.class, intent).setup();
		waitFor(() -> QditorMainActivity.dialogAdapter != null && QditorMainActivity.dialogAdapter.getClipCount() > 0
				&& QditorActivity.progressDialog == null);
		QditorMainActivity a = controller.get();
		a.timeline.applyClip((Clip) QditorMainActivity.dialogAdapter.getItem(0)); // a speech balloon, at the play head
		TextBalloonClip text = (TextBalloonClip) QditorApplication.cacheManager.tracks[3].clips.get(0);
		RectF start = new RectF(text.region);

		CPlayerScreen screen = a.playerView;
		int w = screen.getWidth(), h = screen.getHeight();
		screen.surfaceChanged(screen.getHolder(), PixelFormat.RGB_565, w, h); // as the system, once the surface is sized
		float x = w / 2, y = h / 2;
		touch(screen, MotionEvent.ACTION_DOWN, x, y);
		idle(1000); // long press: edit mode
		touch(screen, MotionEvent.ACTION_UP, x, y);
		assertEquals(CPlayerScreen.MODE_CLIP, screen.getEditState());

		// drag a tenth of the width to the right
		touch(screen, MotionEvent.ACTION_DOWN, x, y);
		touch(screen, MotionEvent.ACTION_MOVE, x + w / 10, y);
		touch(screen, MotionEvent.ACTION_UP, x + w / 10, y);
		assertEquals(start.left + 0.1f, text.region.left, 0.01f);
		assertEquals(start.top, text.region.top, 0.01f);
		// pinch apart (100 -> 160 px): the balloon grows about its centre, the font with it
		touch(screen, MotionEvent.ACTION_DOWN, x, y);
		touch(screen, MotionEvent.ACTION_POINTER_DOWN, x, y, x + 100, y);
		touch(screen, MotionEvent.ACTION_MOVE, x, y, x + 160, y);
		touch(screen, MotionEvent.ACTION_POINTER_UP, x, y, x + 160, y);
		touch(screen, MotionEvent.ACTION_UP, x, y);
		assertEquals(start.width() * 1.6f, text.region.width(), 0.01f);
		assertEquals(start.centerX() + 0.1f, text.region.centerX(), 0.01f);
		assertTrue(text.fontSize > 36);
		// a finger left of the balloon goes up around it: turned clockwise
		touch(screen, MotionEvent.ACTION_DOWN, 5, y);
		touch(screen, MotionEvent.ACTION_MOVE, 5, y - h / 4);
		touch(screen, MotionEvent.ACTION_UP, 5, y - h / 4);
		assertTrue(text.angle > 5);

		// double tap: the inline editor holds the label; type and press Enter
		doubleTap(screen, x, y);
		EditText edit = (EditText) a.findViewById(R.id.editPlayerText);
		assertEquals(View.VISIBLE, edit.getVisibility());
		assertEquals(text.label, edit.getText().toString());
		edit.setText("Hello");
		edit.setSelection(5);
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		idle(300);

		// edit mode is left; the clip on the timeline keeps the text, place, size and angle
		assertEquals(CPlayerScreen.STATE_NONE, screen.getEditState());
		assertEquals(View.INVISIBLE, edit.getVisibility());
		assertSame(text, QditorApplication.cacheManager.tracks[3].clips.get(0));
		assertEquals("Hello", text.label);
		assertEquals(start.width() * 1.6f, text.region.width(), 0.01f);
		assertEquals(start.centerX() + 0.1f, text.region.centerX(), 0.01f);
		assertTrue(text.angle > 5 && text.fontSize > 36);

		// typing left by Stop instead of Enter: the preview still takes a long press
		doubleTap(screen, x, y);
		assertEquals(CPlayerScreen.STATE_EDITING, screen.getEditState());
		a.findViewById(R.id.btnStop).performClick();
		touch(screen, MotionEvent.ACTION_DOWN, x, y);
		idle(1000);
		touch(screen, MotionEvent.ACTION_UP, x, y);
		assertEquals(CPlayerScreen.MODE_CLIP, screen.getEditState());

		// a move ended by a tap is recorded: the stop button while paused undoes it
		float left = text.region.left;
		touch(screen, MotionEvent.ACTION_DOWN, x, y);
		touch(screen, MotionEvent.ACTION_MOVE, x + w / 10, y);
		touch(screen, MotionEvent.ACTION_UP, x + w / 10, y);
		touch(screen, MotionEvent.ACTION_DOWN, x + w / 10, y);
		touch(screen, MotionEvent.ACTION_UP, x + w / 10, y);
		idle(400);
		assertEquals(CPlayerScreen.STATE_NONE, screen.getEditState());
		a.findViewById(R.id.btnStop).performClick();
		idle(100);
		assertEquals(left, text.region.left, 0.01f);
	}

	private void doubleTap(View v, float x, float y) {
		touch(v, MotionEvent.ACTION_DOWN, x, y);
		touch(v, MotionEvent.ACTION_UP, x, y);
		idle(50);
		touch(v, MotionEvent.ACTION_DOWN, x, y);
		touch(v, MotionEvent.ACTION_UP, x, y);
		idle(1000); // typing takes a while
	}
}
