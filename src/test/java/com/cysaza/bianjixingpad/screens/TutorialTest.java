/*
 * Drives the two tutorial activities in Robolectric and checks one contract for both. The close
 * button starts invisible, and Back does not finish the activity. Advancing the main looper's
 * clock shows the button and the final arrow, and clicking the button finishes the activity. Each
 * test passes its button id and a second count to the shared helper, then checks its last arrow.
 */
package com.cysaza.bianjixingpad.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.cysaza.bianjixingpad.R;
import com.cysaza.bianjixingpad.ui.activities.Tutorial1Activity;
import com.cysaza.bianjixingpad.ui.activities.Tutorial2Activity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The two first-run overlays: steps on a 1 s clock, Back ignored, the close button at the end. */
@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

	/**
	 * The order matters: Back is tried while the steps are still pending, so it is checked before
	 * the button can exist for the user; only then is the clock run.
	 */
	private static void closesOnlyThroughItsButtonAfterTheSteps(Activity a, int buttonId, int seconds) {
		View close = a.findViewById(buttonId);
		assertEquals(View.INVISIBLE, close.getVisibility());
		a.onBackPressed();
		assertFalse(a.isFinishing());
		// idleFor moves the paused main looper's clock forward and runs every delayed message
		// falling due in that span; too few seconds leave the button invisible and the next
		// assertion fails.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		assertEquals(View.VISIBLE, close.getVisibility());
		close.performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void firstTutorialShowsItsButtonAfterTwoSteps() {
		Tutorial1Activity a = Robolectric.buildActivity(Tutorial1Activity.class).setup().get();
		// Four seconds cover the first tutorial's two steps; the second tutorial gets five for
		// three.
		closesOnlyThroughItsButtonAfterTheSteps(a, R.id.t1btn1, 4);
		assertEquals(View.VISIBLE, a.findViewById(R.id.t1arrow2).getVisibility());
	}

	@Test
	public void secondTutorialShowsItsButtonAfterThreeSteps() {
		Tutorial2Activity a = Robolectric.buildActivity(Tutorial2Activity.class).setup().get();
		closesOnlyThroughItsButtonAfterTheSteps(a, R.id.t2btn1, 5);
		assertEquals(View.VISIBLE, a.findViewById(R.id.t2arrow3).getVisibility());
	}
}
