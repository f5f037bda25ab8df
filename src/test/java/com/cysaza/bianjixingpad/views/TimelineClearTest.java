package com.cysaza.bianjixingpad.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.cysaza.bianjixingpad.QditorActivity;
import com.cysaza.bianjixingpad.QditorApplication;
import com.cysaza.bianjixingpad.effect.clip.Clip;
import com.cysaza.bianjixingpad.effect.clip.EmptyImageClip;
import com.cysaza.bianjixingpad.effect.clip.FileBgmClip;
import com.cysaza.bianjixingpad.effect.clip.TextBaseClip;
import com.cysaza.bianjixingpad.ui.views.CTimelineCtrl;
import com.cysaza.bianjixingpad.ui.views.EffectView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TimelineClearTest {

	// Statics shared with later tests: the timeline control and the screen's edit targets.
	@After
	public void restoreStatics() {
		CTimelineCtrl.instance = null;
		QditorActivity.appContext = null;
	}

	private static Clip put(CTimelineCtrl ctrl, int track, Clip clip, Application app) {
		clip.view = new EffectView(app);
		ctrl.tracks[track].clips.add(clip);
		return clip;
	}

	@Test
	public void clearGroupOneEmptiesImageAndTextAndGroupTwoResetsTheMusic() {
		System.loadLibrary("ffplayer");
		Application app = RuntimeEnvironment.getApplication();
		QditorActivity.appContext = app;
		CTimelineCtrl ctrl = new CTimelineCtrl(app);
		put(ctrl, 2, new EmptyImageClip(0, 3000, 0), app);
		put(ctrl, 3, new TextBaseClip(0, 3000, 51), app);
		FileBgmClip bgm = (FileBgmClip) put(ctrl, 4, new FileBgmClip(0, 8000, "/sdcard/Love.mp3"), app);
		bgm.background = true;
		put(ctrl, 4, new FileBgmClip(1000, 4000, "/sdcard/a.wav"), app);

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
		assertSame(QditorApplication.cacheManager.tracks[4], ctrl.tracks[4]);
		QditorApplication.player.stopAll();
	}
}
