/*
 * Runs one AsyncTaskBase subclass and records, from each callback, which thread it ran on. It then
 * checks the order of the callbacks, their threads and the result, and that a second run is
 * refused.
 */
package com.cysaza.bianjixingpad.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.cysaza.bianjixingpad.effects.AsyncTaskBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AsyncTaskBaseTest {

	/**
	 * True only on the thread whose looper is the main looper; a thread without a looper gets null
	 * and so false.
	 */
	static boolean onMain() {
		return Looper.myLooper() == Looper.getMainLooper();
	}

	@Test
	public void runsOffTheMainThreadThenDeliversTheResultOnItOnce() throws Exception {
		// Synchronized because both the background thread and the main thread add to it.
		final List<String> events = Collections.synchronizedList(new ArrayList<String>());
		AsyncTaskBase<Integer, Void, String> task = new AsyncTaskBase<Integer, Void, String>() {
			@Override
			protected void onPreExecute() {
				events.add("pre main=" + onMain());
			}

			@Override
			protected String doInBackground(Integer... params) {
				events.add("background main=" + onMain());
				return "sum " + (params[0] + params[1]);
			}

			@Override
			protected void onPostExecute(String result) {
				events.add("post " + result + " main=" + onMain());
			}
		};
		// 2 + 3 gives the "sum 5" expected in the post event.
		task.executeTask(2, 3);
		// Polls up to 250 times at 20 ms (about 5 s), idling the main looper each time so posted
		// callbacks run, until all three events are in.
		for (int i = 0; i < 250 && events.size() < 3; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(Arrays.asList("pre main=true", "background main=false", "post sum 5 main=true"),
				events);
		try {
			// A second executeTask on the same object must throw IllegalStateException.
			task.executeTask(1, 1);
			fail("a task runs only once");
		} catch (IllegalStateException expected) {
		}
	}
}
