/*
 * Wraps a lambda in a CrashHandler as the previous handler and feeds the handler one exception.
 * The test then checks that this same exception reached the lambda. It also checks that a file
 * with the crash prefix under external storage holds the exception message.
 */
package com.cysaza.bianjixingpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CrashHandlerTest {

	@Test
	public void aCrashWritesItsLogAndGoesOnToThePreviousHandler() throws Exception {
		final Throwable[] passedOn = new Throwable[1];
		// The lambda records what it receives, so passedOn[0] stays null unless the handler passes
		// the exception on.
		CrashHandler handler = new CrashHandler(RuntimeEnvironment.getApplication(), (t, e) -> passedOn[0] = e);
		RuntimeException crash = new RuntimeException("boom-for-the-log");
		handler.uncaughtException(Thread.currentThread(), crash);
		assertEquals(crash, passedOn[0]);
		File[] logs = new File(Environment.getExternalStorageDirectory(), "BianjixingPadLog").listFiles();
		assertNotNull(logs);
		boolean found = false;
		for (File log : logs) {
			// found is ORed over all files, so any one matching log passes, whatever else the
			// folder holds.
			found |= log.getName().startsWith("com.cysaza.bianjixingpad-crash-")
					&& new String(Files.readAllBytes(log.toPath()), "UTF-8").contains("boom-for-the-log");
		}
		assertTrue(found);
	}
}
