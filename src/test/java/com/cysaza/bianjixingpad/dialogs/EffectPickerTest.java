/*
 * Opens the full editor screen through EditorScreens. It then builds the transition and image
 * settings dialogs the way the timeline would, drags their two wheels one item up and presses
 * complete, checking the fields of the clip that results. The adapters, cacheManager tracks and
 * EditorUtil.initialized are static and shared between tests. For that reason tearDown closes the
 * controller and clears the flag after each test.
 */
package com.cysaza.bianjixingpad.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.cysaza.bianjixingpad.EditorScreens;
import com.cysaza.bianjixingpad.QditorApplication;
import com.cysaza.bianjixingpad.R;
import com.cysaza.bianjixingpad.core.EditorUtil;
import com.cysaza.bianjixingpad.core.MediaConfig;
import com.cysaza.bianjixingpad.effect.clip.Clip;
import com.cysaza.bianjixingpad.ui.activities.QditorMainActivity;
import com.cysaza.bianjixingpad.ui.dialogs.ImageSettingDialog;
import com.cysaza.bianjixingpad.ui.dialogs.TransitionSettingDialog;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The wheels of the transition and image dialogs scroll and the dialogs apply the chosen entries. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class EffectPickerTest {
	/**
	 * Controller of the editor activity created by openEditor(); tearDown closes it.
	 */
	private ActivityController<QditorMainActivity> controller;

	@After
	public void tearDown() {
		EditorScreens.close(controller);
		// Resets the static flag so the next test does not start from the previous editor's
		// EditorUtil state.
		EditorUtil.initialized = false;
	}

	/** A slow drag up by about one item (a third of the wheel), released without a fling. */
	private static void dragOneItemUp(View wheel) {
		// For a wheel 300 px tall: item = 100, from = 240 and to = 120, so the finger travels 120
		// px, a little more than one item.
		float item = wheel.getHeight() / 3f;
		float from = wheel.getHeight() * 0.8f;
		float to = from - 1.2f * item;
		long t = SystemClock.uptimeMillis();
		wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, from, 0));
		// Ten moves 50 ms apart keep the speed low. A last move after a 500 ms pause and an UP
		// another 500 ms later leave the wheel no speed to carry on with.
		for (int i = 1; i <= 10; i++) {
			t += 50;
			wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, from + (to - from) * i / 10, 0));
		}
		t += 500;
		wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, to, 0));
		wheel.onTouchEvent(MotionEvent.obtain(t + 500, t + 500, MotionEvent.ACTION_UP, 50, to, 0));
		// Advances the main looper's clock two seconds so the snap animation has finished before
		// the caller reads any values.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	private void openEditor() throws Exception {
		controller = EditorScreens.open(1, "Wheels");
	}

	@Test
	public void theWheelsPickTheTransitionAndItsLength() throws Exception {
		openEditor();
		// The test edits the clip returned by cloneClip rather than the adapter's own entry, with
		// a starting length of 2000 ms.
		Clip fade = EditorUtil.cloneClip((Clip) QditorMainActivity.transAdapter.getItem(0), false, false);
		fade.duration = 2000;
		// as a tap on a transition of the timeline opens it
		TransitionSettingDialog dialog = new TransitionSettingDialog(controller.get());
		dialog.bindEffect(fade);
		dialog.show();
		shadowOf(Looper.getMainLooper()).idle();
		// After both drags the transition wheel is on index 1 and the length wheel gives 2500 ms,
		// as the asserts below read back.
		dragOneItemUp(dialog.findViewById(R.id.wheelview1));
		dragOneItemUp(dialog.findViewById(R.id.wheelview2));
		dialog.findViewById(R.id.btn_complete).performClick();
		assertFalse(dialog.isShowing());
		String[] names = controller.get().getResources().getStringArray(R.array.trans_effect_array);
		// The effect type and caption must both come from index 1, in MediaConfig.frameIds and in
		// the trans_effect_array names.
		assertEquals(MediaConfig.frameIds[1], fade.effectType);
		assertEquals(names[1], fade.caption[0]);
		assertEquals(2500, fade.duration);
	}

	@Test
	public void theImageDialogsWheelsReplaceTheEffectWithTheChosenFilter() throws Exception {
		openEditor();
		QditorMainActivity a = controller.get();
		// Applying the first fx entry puts it on track 2, where it is read back below as that
		// track's first clip.
		a.timeline.applyClip((Clip) QditorMainActivity.fxAdapter.getItem(0));
		shadowOf(Looper.getMainLooper()).idle();
		Clip fx = (Clip) QditorApplication.cacheManager.tracks[2].clips.get(0);
		// as a tap on an image effect of the timeline opens it
		ImageSettingDialog dialog = new ImageSettingDialog(a);
		dialog.setEffect(fx);
		dialog.show();
		shadowOf(Looper.getMainLooper()).idle();
		dragOneItemUp(dialog.findViewById(R.id.wheelview1)); // fx -> filter, whose first entry is selected
		dragOneItemUp(dialog.findViewById(R.id.wheelview2)); // the second filter
		dialog.findViewById(R.id.btn_complete).performClick();
		// The dialog replaces the clip rather than adding one. Track 2 still holds one clip, now
		// with clipType 45 and effectType 2, at the fx clip's start time.
		assertEquals(1, QditorApplication.cacheManager.tracks[2].clips.size());
		Clip filter = (Clip) QditorApplication.cacheManager.tracks[2].clips.get(0);
		assertEquals(45, filter.clipType);
		assertEquals(2, filter.effectType);
		assertEquals(fx.startTime, filter.startTime);
	}
}
