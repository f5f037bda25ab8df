/*
 * Builds a CTimelineCtrl directly on the test Application, without the editor screen, and calls
 * dropMedia on track 2 after preloading it with clips. The tests check two refusals: a 31-clip
 * image track rejects a frame with a toast, and a third frame brings up a dialog. restoreStatics
 * clears CTimelineCtrl.instance and QditorActivity.appContext afterwards, since both are statics
 * later tests would see.
 */
package com.cysaza.bianjixingpad.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.cysaza.bianjixingpad.QditorActivity;
import com.cysaza.bianjixingpad.QditorApplication;
import com.cysaza.bianjixingpad.R;
import com.cysaza.bianjixingpad.effect.clip.EmptyImageClip;
import com.cysaza.bianjixingpad.effect.clip.FrameImageClip;
import com.cysaza.bianjixingpad.ui.views.CTimelineCtrl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DropLimitsTest {

	// Statics shared with later tests: the timeline control and the screen's edit targets.
	@After
	public void restoreStatics() {
		CTimelineCtrl.instance = null;
		QditorActivity.appContext = null;
	}

	private static CTimelineCtrl timeline(Application app) {
		// The native library is loaded before the control is created.
		System.loadLibrary("ffplayer");
		QditorActivity.appContext = app;
		return new CTimelineCtrl(app);
	}

	@Test
	public void aThirtyFirstImageEffectIsRefusedWithItsToast() {
		Application app = RuntimeEnvironment.getApplication();
		CTimelineCtrl ctrl = timeline(app);
		// Fills the track with 31 clips of length 1000 at positions 0, 1000, and so on up to
		// 30000.
		for (int i = 0; i < 31; i++) {
			ctrl.tracks[2].clips.add(new EmptyImageClip(i * 1000, 1000, 0));
		}
		// dropMedia returns -1, shows the count-over toast and leaves the track at 31 clips.
		assertEquals(-1, ctrl.dropMedia(new FrameImageClip(0, 3000, 1), 0, 0, 0));
		assertEquals(app.getString(R.string.msg_imgeeffect_countover), ShadowToast.getTextOfLatestToast());
		assertEquals(31, ctrl.tracks[2].clips.size());
	}

	@Test
	public void aThirdFrameShowsTheTrialDialogAndIsRefused() {
		Application app = RuntimeEnvironment.getApplication();
		CTimelineCtrl ctrl = timeline(app);
		ctrl.tracks[2].clips.add(new FrameImageClip(0, 1000, 1));
		ctrl.tracks[2].clips.add(new FrameImageClip(1000, 1000, 1));
		// With two frames already on the track, a third returns 0 but shows a dialog and is not
		// added.
		assertEquals(0, ctrl.dropMedia(new FrameImageClip(0, 3000, 1), 0, 0, 0));
		assertNotNull(ShadowDialog.getLatestDialog());
		assertEquals(2, ctrl.tracks[2].clips.size());
		// Stops the shared player so later tests start with it idle.
		QditorApplication.player.stopAll();
	}
}
