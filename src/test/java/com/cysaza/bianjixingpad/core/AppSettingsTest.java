/*
 * Checks that tutorial flags persist across AppSettings instances, and that two image filters of
 * the native library run on a blank bitmap without throwing.
 */
package com.cysaza.bianjixingpad.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;

import com.cysaza.bianjixingpad.core.bmp.BmpImage;
import com.cysaza.bianjixingpad.effect.process.ImageProcess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A plain Application replaces the app's own class, so its start-up code does not run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppSettingsTest {

	@Test
	public void tutorialsArePendingUntilMarkedDoneAndStayDone() {
		Application app = RuntimeEnvironment.getApplication();
		AppSettings settings = new AppSettings(app);
		assertTrue(settings.isTutorial1Pending());
		assertTrue(settings.isTutorial2Pending());
		settings.setTutorial1Done();
		// A new instance reads the stored state, so this shows the flag was saved and not only
		// held in memory.
		AppSettings reread = new AppSettings(app);
		assertFalse(reread.isTutorial1Pending());
		assertTrue(reread.isTutorial2Pending());
	}

	@Test
	public void imageFiltersRunThroughTheNativeEngine() {
		// The filters call into this library; the test has no assertions and passes when neither
		// call throws.
		System.loadLibrary("ffplayer");
		Bitmap src = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		BmpImage image = new BmpImage();
		image.width = 8;
		image.height = 8;
		ImageProcess.grayScale(src, image);
		ImageProcess.gaussianBlur(src, image, 2f);
	}
}
