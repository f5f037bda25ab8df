/*
 * Runs the app's upgrade and trial flows against StubServer. Before each test the server starts
 * and MediaPlayer shadows report playable media; after each test the editor, if any, is torn down,
 * the server stops and the activity statics are cleared. The first test lets the main screen's
 * start-up check reach its offer dialog. The second goes from the editor's settings About tab
 * through the update check, the download dialog and the installer intent. The third opens the pay
 * page from the trial dialog and runs one license check.
 */
package com.cysaza.bianjixingpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cysaza.bianjixingpad.core.EditorUtil;
import com.cysaza.bianjixingpad.core.MediaConfig;
import com.cysaza.bianjixingpad.core.MediaFiles;
import com.cysaza.bianjixingpad.stubserver.StubServer;
import com.cysaza.bianjixingpad.ui.activities.QditorMainActivity;
import com.cysaza.bianjixingpad.ui.dialogs.ApkDownloadDialog;
import com.cysaza.bianjixingpad.ui.dialogs.ApkDownloadDialog2;
import com.cysaza.bianjixingpad.ui.dialogs.TrialMessageDialog;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The start-up check and the update from Settings > About, against the stand-in app server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class UpgradeFlowTest {
	/**
	 * Only the update test creates an editor; tearDown pauses, stops and destroys it when set so
	 * it does not outlive the test.
	 */
	private ActivityController<QditorMainActivity> editor;

	@Before
	public void setUp() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		StubServer.start();
	}

	@After
	public void tearDown() {
		if (editor != null)
			editor.pause().stop().destroy();
		StubServer.stop();
		QditorActivity.instance = null;
		QditorActivity.appContext = null;
	}

	private static void idleUntil(Callable<Boolean> done) throws Exception {
		// Up to 600 rounds of a 25 ms sleep and a main-looper idle, about 15 s, before the final
		// assertion fails.
		for (int i = 0; i < 600 && !done.call(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.call());
	}

	@Test
	public void theStartUpCheckLeavesTheAppUnpaidAndOffersTheNewerTrial() throws Exception {
		QditorActivity home = Robolectric.buildActivity(QditorActivity.class).setup().get();
		// The start-up check finishes off the main thread, so the test polls until the offer
		// dialog is the latest one shown.
		idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ApkDownloadDialog);
		String offer = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textview)).getText().toString();
		assertTrue(offer, offer.startsWith("Trial 2015.01.20"));
		// The stored pay value must not have become 101; 100 is only the default returned when
		// nothing is stored.
		assertNotEquals(101, home.getSharedPreferences("cnp_pay_status", 0).getInt("cnp_pay_value", 100));
	}

	@Test
	public void aboutUpdateDownloadsTheApkWithProgressAndStartsTheInstaller() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), QditorMainActivity.class);
		intent.putExtra("flag", 1);
		intent.putExtra("projectName", "Update");
		editor = Robolectric.buildActivity(QditorMainActivity.class, intent).setup();
		QditorMainActivity a = editor.get();
		// Waits for the editor's loading dialog to clear before any click.
		idleUntil(() -> QditorActivity.progressDialog == null);
		EditorUtil.lastClickTime = 0; // no double-tap guard left from an earlier click
		a.findViewById(R.id.btnSetting).performClick();
		Dialog settings = ShadowDialog.getLatestDialog();
		settings.findViewById(R.id.tab_imgAbout).performClick();
		// The update button sits on the About tab; pressing it starts the check.
		settings.findViewById(R.id.btn_update).performClick();
		// the check's progress dialog, then the offer
		assertTrue(ShadowDialog.getLatestDialog() != settings && ShadowDialog.getLatestDialog().isShowing());
		idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ApkDownloadDialog);
		File apk = new File(MediaFiles.rootPath + "upgrade.apk");
		// Deleting any earlier file first means a non-zero length below comes from this download.
		apk.delete();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
		// Confirming replaces the offer with the download dialog, whose progress bar the test
		// keeps.
		ApkDownloadDialog2 download = (ApkDownloadDialog2) ShadowDialog.getLatestDialog();
		ProgressBar bar = (ProgressBar) download.findViewById(R.id.progressSaving);
		// (the editor may have opened its tutorial before)
		final Intent[] started = new Intent[1];
		// Each poll takes one started intent and keeps the first VIEW intent, passing over any
		// tutorial start.
		idleUntil(() -> {
			Intent next = shadowOf(a).getNextStartedActivity();
			if (next != null && Intent.ACTION_VIEW.equals(next.getAction()))
				started[0] = next;
			return started[0] != null;
		});
		Intent install = started[0];
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());
		assertTrue(apk.length() > 0);
		// The bar's maximum equals the downloaded file's size, and its progress reached that
		// maximum.
		assertEquals(bar.getMax(), apk.length());
		assertEquals(bar.getMax(), bar.getProgress());
	}

	@Test
	public void theTrialDialogsPayButtonOpensThePayPageAndItsPollStaysRefused() throws Exception {
		QditorActivity home = Robolectric.buildActivity(QditorActivity.class).setup().get();
		idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ApkDownloadDialog); // the start-up offer
		ShadowDialog.getLatestDialog().dismiss();
		// the trial has run out: the main screen's handler shows the trial dialog
		android.os.Message expired = home.messageHandler.obtainMessage(21);
		home.messageHandler.sendMessage(expired);
		shadowOf(Looper.getMainLooper()).idle();
		TrialMessageDialog trial = (TrialMessageDialog) ShadowDialog.getLatestDialog();
		trial.findViewById(R.id.btn_ok).performClick();
		Intent browser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// The pay page address carries MediaConfig.currentAppKey as its id parameter.
		assertEquals("http://www.bianjixingpad.example/arpay.php?act=pay&type=pad&id=" + MediaConfig.currentAppKey,
				browser.getDataString());
		// back from the browser, the poll starts; each check is refused and the dialog stays
		trial.onWindowFocusChanged(true);
		assertTrue(trial.timer != null);
		// verifyLicense is called directly instead of waiting for the timer, and the idle delivers
		// its refused answer.
		trial.verifyLicense();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(trial.isShowing());
		assertTrue(trial.timer != null);
		assertNotEquals(101, home.getSharedPreferences("cnp_pay_status", 0).getInt("cnp_pay_value", 100));
		// Cancelling the timer stops it from firing after the test ends.
		trial.timer.cancel();
	}
}
