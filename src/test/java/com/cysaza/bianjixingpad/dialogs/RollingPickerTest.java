/*
 * Builds a MyRolling by hand with two WheelVerticalView children, given the ids wheelview1 for
 * kinds and wheelview2 for entries. It sets up three kinds with their entry lists and drags the
 * wheels. getValue(0) is checked for the kind and getValue(1) for the entry within it.
 */
package com.cysaza.bianjixingpad.dialogs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.cysaza.bianjixingpad.R;
import com.cysaza.bianjixingpad.ui.views.MyRolling;
import com.cysaza.bianjixingpad.ui.wheel.WheelVerticalView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** The two-wheel picker of the image dialog: the second wheel lists the entries of the first's row. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RollingPickerTest {
	/**
	 * Ten 50 ms moves, a 500 ms pause at the end point and a late release, then two seconds of
	 * looper time for the snap to finish.
	 */
	private static void drag(View wheel, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			t += 50;
			wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, fromY + (toY - fromY) * i / 10, 0));
		}
		t += 500;
		wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, toY, 0));
		wheel.onTouchEvent(MotionEvent.obtain(t + 500, t + 500, MotionEvent.ACTION_UP, 50, toY, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	@Test
	public void scrollingTheKindWheelChangesTheEntriesAndReturnsTheChoice() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MyRolling rolling = new MyRolling(activity, null);
		WheelVerticalView kinds = new WheelVerticalView(activity);
		kinds.setId(R.id.wheelview1);
		WheelVerticalView entries = new WheelVerticalView(activity);
		entries.setId(R.id.wheelview2);
		// Each wheel is 100 x 300 px, placed side by side at x 0 and x 100; the drags below assume
		// 100 px rows.
		rolling.addView(kinds, new AbsoluteLayout.LayoutParams(100, 300, 0, 0));
		rolling.addView(entries, new AbsoluteLayout.LayoutParams(100, 300, 100, 0));
		activity.setContentView(rolling, new AbsoluteLayout.LayoutParams(200, 300, 0, 0));
		// Runs the layout pass so both wheels have their sizes before setup and the drags.
		shadowOf(Looper.getMainLooper()).idle();

		// Starts on kind 1 (filter) with entry 2 (warm), as the first two asserts read back.
		rolling.setup(new String[] { "fx", "filter", "frame" },
				new String[][] { { "snow", "rain" }, { "gray", "old", "warm" }, { "wood" } }, 1, 2);
		assertEquals(1, rolling.getValue(0));
		assertEquals(2, rolling.getValue(1));

		// one item (100 px) up on the kind wheel: frame, whose only entry is selected
		drag(kinds, 250, 130);
		assertEquals(2, rolling.getValue(0));
		assertEquals(0, rolling.getValue(1));

		// back to fx, then the second entry
		drag(kinds, 50, 290);
		// One item up on the entry wheel, which now lists snow and rain, selects rain at index 1.
		drag(entries, 250, 130);
		assertEquals(0, rolling.getValue(0));
		assertEquals(1, rolling.getValue(1));
	}
}
