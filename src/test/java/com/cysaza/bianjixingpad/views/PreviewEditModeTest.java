package com.cysaza.bianjixingpad.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.cysaza.bianjixingpad.QditorActivity;
import com.cysaza.bianjixingpad.QditorApplication;
import com.cysaza.bianjixingpad.effect.clip.TextBaseClip;
import com.cysaza.bianjixingpad.ui.views.CPlayerScreen;
import com.cysaza.bianjixingpad.ui.views.CTimelineCtrl;
import com.cysaza.bianjixingpad.ui.views.EffectView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PreviewEditModeTest {

	private final int defaultSetting = QditorActivity.defaultSetting;

	// Statics shared with later tests: the timeline control and the screen's edit targets.
	@After
	public void restoreStatics() {
		CTimelineCtrl.instance = null;
		QditorActivity.appContext = null;
		QditorActivity.clipEffect = null;
		QditorActivity.secondaryEffect = null;
		QditorActivity.defaultSetting = defaultSetting;
	}

	@Test
	public void aLongPressOnTheEditorsPreviewEntersTheStateTheScreenReads() {
		System.loadLibrary("ffplayer");
		Application app = RuntimeEnvironment.getApplication();
		QditorActivity.appContext = app;
		QditorActivity.defaultSetting = 0;
		new CTimelineCtrl(app);
		TextBaseClip text = new TextBaseClip(0, 5000, 51);
		text.view = new EffectView(app);
		text.view.setState(EffectView.STATE_SELECTED);
		QditorApplication.cacheManager.tracks[3].clips.add(text);
		// the editor plays its own timeline: player mode
		QditorApplication.player.startPlayback(QditorApplication.cacheManager);
		CPlayerScreen screen = new CPlayerScreen(app, null);

		long t = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0);
		screen.onTouchEvent(down);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));

		assertEquals(text, QditorActivity.clipEffect);
		assertEquals(CPlayerScreen.MODE_CLIP, screen.getEditState());
		QditorApplication.player.stopAll();
	}
}
