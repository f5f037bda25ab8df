/*
 * Sets up one saved project whose exportfile points at an existing file, opens the main screen and
 * closes its intro. It then presses upload twice. The first press uses a key address on a closed
 * local port: no keys may be stored, msg_no_server must be toasted, and the dialog's save button
 * must have no click listener. The second press uses StubServer: keys must be stored, and a new
 * upload dialog gets a listener on that button. @After stops the server and clears the statics.
 */
package com.cysaza.bianjixingpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.cysaza.bianjixingpad.core.MediaConfig;
import com.cysaza.bianjixingpad.core.MediaFiles;
import com.cysaza.bianjixingpad.stubserver.StubServer;
import com.cysaza.bianjixingpad.ui.dialogs.UploadDialog;
import com.cysaza.bianjixingpad.upgrade.UpgradeManager;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The upload dialog fetches and stores the app keys before it starts; a failed fetch shows its toast. */
@RunWith(RobolectricTestRunner.class)
public class AppKeyFetchTest {

	@After
	public void resetStatics() {
		StubServer.stop();
		QditorActivity.instance = null;
		QditorActivity.appContext = null;
		UploadDialog.uploader = null;
	}

	/**
	 * Runs up to 400 rounds of a 25 ms sleep followed by a main-looper idle, about 10 s, so work
	 * on other threads can finish and post its result; then it fails if the condition is still
	 * false.
	 */
	private static void idleUntil(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 400 && !done.call(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.call());
	}

	/** The latest upload dialog (its key fetch shows a progress dialog after it). */
	private static Dialog uploadDialog() {
		Dialog found = null;
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof UploadDialog)
				found = d;
		return found;
	}

	@Test
	public void keysAreFetchedBeforeTheUploadDialogStartsAndAFailedFetchIsToasted() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		File[] old = new File(MediaFiles.projectPath).listFiles();
		// Removes earlier projects so this project is the only one listed.
		for (int i = 0; old != null && i < old.length; i++)
			old[i].delete();
		new File(MediaFiles.projectPath).mkdirs();
		File video = new File(MediaFiles.rootPath, "Keys.mp4");
		// The project's exportfile attribute names this 64-byte file.
		Files.write(video.toPath(), new byte[64]);
		Files.write(new File(MediaFiles.projectPath + "k1.efs").toPath(), ("<qditor><project_info name=\"Keys\" exportfile=\""
				+ video.getPath() + "\" modify_date=\"2026-12-01\" duration=\"1000\"/><upload_info/></qditor>").getBytes("UTF-8"));
		QditorActivity a = Robolectric.buildActivity(QditorActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		a.findViewById(R.id.btn_start).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// No keys are stored before the first attempt, so a later true from hasAppKeyInfo can only
		// come from the second fetch.
		assertFalse(UpgradeManager.hasAppKeyInfo(a));

		// the key server cannot be reached (a closed port)
		String keyPath = MediaConfig.appKeyPath;
		MediaConfig.appKeyPath = "http://127.0.0.1:9/app/appkey.php";
		a.findViewById(R.id.imgBtnUpload).performClick();
		idleUntil(() -> ShadowToast.showedToast(a.getString(R.string.msg_no_server)));
		assertFalse(UpgradeManager.hasAppKeyInfo(a));
		Dialog failed = uploadDialog();
		assertFalse(failed.findViewById(R.id.btn_savetoyouku).hasOnClickListeners());
		failed.dismiss();

		// The address is restored before StubServer starts, so the second press fetches from it.
		MediaConfig.appKeyPath = keyPath;
		StubServer.start();
		a.findViewById(R.id.imgBtnUpload).performClick();
		idleUntil(() -> UpgradeManager.hasAppKeyInfo(a));
		// The failed dialog stays in the shown list after dismiss, so the wait requires a
		// different UploadDialog.
		idleUntil(() -> uploadDialog() != failed && uploadDialog().findViewById(R.id.btn_savetoyouku).hasOnClickListeners());
		// The key read from MediaConfig.settings is the value StubServer serves.
		assertEquals("stub-youku-key", MediaConfig.settings.youku.appKey);
	}
}
