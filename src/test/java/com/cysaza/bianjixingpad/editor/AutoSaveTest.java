/*
 * Robolectric tests of project saving in the editor activity, opened through EditorScreens. The
 * first test puts a generated photo in the library and applies it to the timeline, then saves
 * through the name dialog. It applies the photo again and runs AutoSaveTask by hand, checking that
 * the same .efs file, and no other, takes the second clip. It then checks that the home activity
 * shows the project's name. The second test drives SaveProjectListener directly while a folder
 * blocks the thumbnail path. Both rely on static state (QditorActivity.instance and appContext,
 * the library adapters), which tearDown resets.
 */
package com.cysaza.bianjixingpad.ui.activities;

import static com.cysaza.bianjixingpad.EditorScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.TextView;

import com.cysaza.bianjixingpad.EditorScreens;
import com.cysaza.bianjixingpad.QditorActivity;
import com.cysaza.bianjixingpad.R;
import com.cysaza.bianjixingpad.core.MediaFiles;
import com.cysaza.bianjixingpad.effect.clip.Clip;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The autosave timer rewrites the saved file, and the main screen lists the project. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class AutoSaveTest {
	/**
	 * The open editor; tearDown closes it unless a test destroyed it itself and set this to null.
	 */
	private ActivityController<QditorMainActivity> controller;

	@After
	public void tearDown() {
		if (controller != null)
			EditorScreens.close(controller);
		// Reset so a QditorActivity or context left by one test is not seen by the next.
		QditorActivity.instance = null;
		QditorActivity.appContext = null;
	}

	/**
	 * Counts photo clip entries by splitting the saved XML on their attribute: a file holding it
	 * twice splits into three pieces, giving 2.
	 */
	private static int photoCount(File efs) throws Exception {
		String xml = new String(Files.readAllBytes(efs.toPath()), "UTF-8");
		return xml.split("clip_type=\"photoclip\"").length - 1;
	}

	@Test
	public void theTimerSavesTheChangesAndTheMainScreenListsTheProject() throws Exception {
		// Every data source reports 1000 ms and no preparation delay, so Robolectric's media
		// players can prepare the picked media.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Starts from an empty project folder, so the .efs count below sees only this test's file.
		MediaFiles.deleteRecursively(MediaFiles.projectPath);
		new File(MediaFiles.projectPath).mkdirs();
		controller = EditorScreens.open(1, "Auto");
		QditorMainActivity a = controller.get();
		File photos = new File(MediaFiles.rootPath, "autophotos");
		photos.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(photos, "p.png"));
		Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// Adds the picture to the editor's library, with its folder given with a trailing
		// separator and its name given apart.
		a.updateMediaDataDB(photos.getPath() + "/", "p.png", 12);
		// the user taps the photo once its thumbnail (and name) has loaded
		waitFor(() -> QditorMainActivity.photoAdapter.getClipCount() > 0
				&& ((Clip) QditorMainActivity.photoAdapter.getItem(0)).caption[0] != null);
		a.timeline.applyClip((Clip) QditorMainActivity.photoAdapter.getItem(0));
		// Runs the work the timeline posted to the main looper before the project is written.
		shadowOf(Looper.getMainLooper()).idle();
		// Opens the name dialog; the click on its save button writes the file and sets
		// projectFileName, a name relative to projectPath.
		a.saveProject();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_projectnamesave).performClick();
		File efs = new File(MediaFiles.projectPath + a.projectFileName);
		// One photo on the timeline, so one photo clip entry.
		assertEquals(1, photoCount(efs));

		// a second photo, then the five-minute timer fires: the same file takes the change
		a.timeline.applyClip((Clip) QditorMainActivity.photoAdapter.getItem(0));
		shadowOf(Looper.getMainLooper()).idle();
		// Runs the task on this thread instead of waiting five minutes, then idles for anything it
		// posted.
		new AutoSaveTask(a).run();
		shadowOf(Looper.getMainLooper()).idle();
		// A single .efs file shows that the autosave rewrote the saved file rather than writing a
		// new one.
		assertEquals(1, new File(MediaFiles.projectPath).list((d, n) -> n.endsWith(".efs")).length);
		assertEquals(2, photoCount(efs));
		// leaving the editor: the player's last state messages must not reach the closed screen
		controller.pause().stop().destroy();
		// Already destroyed, so tearDown must not close it again.
		controller = null;

		// back on the main screen, the project is listed under its name
		QditorActivity home = Robolectric.buildActivity(QditorActivity.class).setup().get();
		// The looper is idled before and after the start click so the home screen's posted work
		// runs.
		shadowOf(Looper.getMainLooper()).idle();
		home.findViewById(R.id.btn_start).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Auto", ((TextView) home.findViewById(R.id.txtProjectName)).getText().toString());
	}

	@Test
	public void aFailedSaveKeepsTheChangesMarkedAndTheName() throws Exception {
		new File(MediaFiles.projectPath).mkdirs();
		controller = EditorScreens.open(1, "Before");
		QditorMainActivity a = controller.get();
		// A fixed file name makes the thumbnail path known in advance.
		a.projectFileName = "failing.efs";
		// the thumbnail cannot be written (a folder holds its name)
		File thumb = new File(MediaFiles.projectPath + "failing.efs.thumb");
		// A folder at the thumbnail's path makes writing the thumbnail fail.
		thumb.mkdirs();
		a.timeline.dirty = true;
		// Called as the name dialog would call it, asking for the new name After.
		new SaveProjectListener(a).onNameEntered(null, false, "After");
		// Removed before the asserts, so a failing assert leaves no folder behind for later tests.
		thumb.delete();
		new File(MediaFiles.projectPath + "failing.efs").delete();
		// After the failure the timeline still counts as changed and the project keeps its old
		// name.
		assertTrue(a.timeline.dirty);
		assertEquals("Before", a.projectName);
	}
}
