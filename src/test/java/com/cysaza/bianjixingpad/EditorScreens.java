package com.cysaza.bianjixingpad;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.cysaza.bianjixingpad.ui.activities.QditorMainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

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

	/** Runs the main looper until done holds (10 s at most), then asserts it. */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 400 && !done.call(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.call());
	}
}
