package com.cysaza.bianjixingpad;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.cysaza.bianjixingpad.core.MediaFiles;
import com.cysaza.bianjixingpad.ui.activities.QditorMainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/** Test help: opens and closes the editor screen as the app does, and waits on the main looper. */
public final class EditorScreens {
	private EditorScreens() {
	}

	/** The editor for a new (flag 1) or saved project, once its libraries are filled in the background. */
	public static ActivityController<QditorMainActivity> open(int flag, String projectName) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), QditorMainActivity.class);
		intent.putExtra("flag", flag);
		intent.putExtra("projectName", projectName);
		ActivityController<QditorMainActivity> controller = Robolectric.buildActivity(QditorMainActivity.class, intent)
				.setup();
		waitFor(() -> QditorMainActivity.transAdapter != null && QditorMainActivity.transAdapter.getClipCount() > 0
				&& QditorActivity.progressDialog == null);
		return controller;
	}

	/**
	 * Closes a screen that played, and ends the player's threads: the next test's application
	 * has a player of its own, so threads left running would go on beside it.
	 */
	public static void close(ActivityController<?> screen) {
		screen.pause().stop().destroy();
		QditorApplication.player.stopAll();
	}

	/** The home screen, once its start-up work (presets copied out, storage scanned, work folder set) is done. */
	public static QditorActivity home() throws Exception {
		QditorActivity home = Robolectric.buildActivity(QditorActivity.class).setup().get();
		waitFor(() -> ReflectionHelpers.getField(home, "initDone"));
		return home;
	}

	/** A video seen before: its thumbnail and its length are cached (the engine's stand-in decodes none). */
	public static void seenVideo(File video, long lengthMs) throws Exception {
		File thumbs = new File(MediaFiles.workPath + "Thumbnail/"
				+ (video.getPath() + video.lastModified() + video.length() + 0L + 0).hashCode());
		thumbs.mkdirs();
		Files.write(new File(thumbs, "v" + lengthMs + ".thb").toPath(), new byte[150 * 100 * 4]);
	}

	/** Runs the main looper until done holds (10 s at most), then asserts it. */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 400 && !done.call(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.call());
	}
}
