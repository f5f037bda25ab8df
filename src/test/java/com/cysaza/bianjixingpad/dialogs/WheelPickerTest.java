/*
 * Exercises a lone WheelVerticalView with five text items, laid out at 200 x 300 px with three
 * visible items, so each row is 100 px. Change and scroll listeners append to one events buffer,
 * for example "start 0>1 1>2 end". The tests compare that whole string, so the exact order and set
 * of changes matter. Touches go straight to onTouchEvent with a clock kept by the test.
 */
package com.cysaza.bianjixingpad.dialogs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.cysaza.bianjixingpad.ui.wheel.AbstractWheel;
import com.cysaza.bianjixingpad.ui.wheel.WheelChangeListener;
import com.cysaza.bianjixingpad.ui.wheel.WheelScrollListener;
import com.cysaza.bianjixingpad.ui.wheel.WheelVerticalView;
import com.cysaza.bianjixingpad.ui.wheel.adapters.WheelTextAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.Robolectric;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WheelPickerTest {
	private WheelVerticalView wheel;
	private final StringBuilder events = new StringBuilder();
	/**
	 * Event time that each touch advances, so the wheel sees the intended gaps between events.
	 */
	private long time;

	@Before
	public void setUp() {
		Activity context = Robolectric.buildActivity(Activity.class).setup().get();
		wheel = new WheelVerticalView(context);
		// attached, so that the snap animation posted by the wheel runs
		context.setContentView(wheel, new FrameLayout.LayoutParams(200, 300));
		// Visible items and the adapter are set before measure and layout, so the 300 px height
		// gives 100 px rows.
		wheel.setVisibleItems(3);
		wheel.setViewAdapter(new WheelTextAdapter(context, new String[] { "0.5", "1.0", "1.5", "2.0", "2.5" }));
		// three items of 100 px each
		wheel.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		wheel.layout(0, 0, 200, 300);
		wheel.addChangingListener(new WheelChangeListener() {
			@Override
			public void onChanged(AbstractWheel w, int oldValue, int newValue) {
				events.append(oldValue).append('>').append(newValue).append(' ');
			}
		});
		wheel.addScrollingListener(new WheelScrollListener() {
			@Override
			public void onScrollingStarted(AbstractWheel w) {
				events.append("start ");
			}

			@Override
			public void onScrollingFinished(AbstractWheel w) {
				// No space is appended after "end", so a change logged later runs straight on, as
				// in "end0>4".
				events.append("end");
			}
		});
		time = SystemClock.uptimeMillis();
	}

	/**
	 * Advances the clock by after ms and sends one event at x 100, recycling it once the wheel has
	 * handled it.
	 */
	private void touch(int action, float y, long after) {
		time += after;
		MotionEvent e = MotionEvent.obtain(time, time, action, 100, y, 0);
		wheel.onTouchEvent(e);
		e.recycle();
	}

	/** a slow drag that stops before the finger lifts, so the wheel only snaps */
	private void drag(float fromY, float toY) {
		touch(MotionEvent.ACTION_DOWN, fromY, 0);
		for (int i = 1; i <= 10; i++) {
			touch(MotionEvent.ACTION_MOVE, fromY + (toY - fromY) * i / 10, 50);
		}
		touch(MotionEvent.ACTION_MOVE, toY, 500);
		touch(MotionEvent.ACTION_UP, toY, 500);
		// Two seconds of looper time run the snap animation to its end, so "end" has been logged
		// by the time drag returns.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	@Test
	public void dragUpPassesItemsAndSnapsToTheNearest() {
		// 180 px up (less the touch slop): one item passes the middle, the snap takes the second
		drag(260, 80);
		assertEquals(2, wheel.getCurrentItem());
		assertEquals("start 0>1 1>2 end", events.toString());
		// Draws the wheel, now on item 2, into a 200 x 300 bitmap; an exception there fails the
		// test.
		wheel.draw(new Canvas(Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888)));

		// 30 px down is less than half an item: it springs back
		events.setLength(0);
		drag(100, 130);
		assertEquals(2, wheel.getCurrentItem());
		assertEquals("start end", events.toString());
	}

	@Test
	public void stopsAtTheEndsAndSetCurrentItemIgnoresBadIndexes() {
		// 240 px down from item 0 cannot go above the first item. The current item stays 0, and
		// with no change only "start" and "end" are logged.
		drag(50, 290);
		assertEquals(0, wheel.getCurrentItem());
		wheel.setCurrentItem(4);
		// Index 7 is past the last of five items and is ignored, while setCurrentItem(4) logs 0>4
		// without any start or end.
		wheel.setCurrentItem(7);
		assertEquals(4, wheel.getCurrentItem());
		// 290 px up from item 4 cannot pass the last item, so only "start" and "end" are logged.
		drag(290, 0);
		assertEquals(4, wheel.getCurrentItem());
		assertEquals("start end0>4 start end", events.toString());
	}
}
