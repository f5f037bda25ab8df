/*
 * Checks what a colour picker dialog reports through its listener. Each round opens a fresh dialog
 * with a starting colour, may touch the saturation/value pad, then presses one button. Every
 * callback appends a hex colour or "cancel" to one shared buffer. A single assertion at the end
 * compares the whole sequence, so the order of the rounds is part of the expected result.
 */
package com.cysaza.bianjixingpad.dialogs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.cysaza.bianjixingpad.R;
import com.cysaza.bianjixingpad.ui.dialogs.ColorPickerDialog;
import com.cysaza.bianjixingpad.ui.dialogs.ColorPickerListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ColorPickerDialogTest {
	/**
	 * Holds the callbacks in call order, separated by spaces. Integer.toHexString prints a
	 * negative ARGB int as eight hex digits, so opaque red 0xFFFF0000 becomes ffff0000.
	 */
	private final StringBuilder result = new StringBuilder();

	private ColorPickerDialog open(int color) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ColorPickerDialog dialog = new ColorPickerDialog(activity, color, new ColorPickerListener() {
			@Override
			public void onColorPicked(ColorPickerDialog d, int c) {
				result.append(Integer.toHexString(c)).append(' ');
			}

			@Override
			public void onCancel(ColorPickerDialog d) {
				result.append("cancel ");
			}
		});
		dialog.show();
		// Runs the work that show() posted to the main looper before the test reads or touches the
		// dialog's views.
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	/**
	 * Sends a single ACTION_DOWN at pad coordinates with no MOVE or UP, and recycles the event
	 * because obtain() takes it from a shared pool.
	 */
	private static void touch(View pad, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
		pad.dispatchTouchEvent(e);
		e.recycle();
	}

	@Test
	public void returnsTheChosenColourNoColourAndCancel() {
		ColorPickerDialog dialog = open(Color.RED);
		// OK with the colour untouched reports the starting red, which is the first entry,
		// ffff0000.
		dialog.findViewById(R.id.btn_ok).performClick();

		dialog = open(Color.RED);
		View pad = dialog.findViewById(R.id.colorpicker_viewSatBri);
		// bottom edge of the saturation/value square: black
		touch(pad, pad.getWidth() / 2f, pad.getHeight());
		dialog.findViewById(R.id.btn_ok).performClick();

		dialog = open(Color.RED);
		// top left: no saturation, full value = white, which is sent as -2
		touch(dialog.findViewById(R.id.colorpicker_viewSatBri), 0, 0);
		dialog.findViewById(R.id.btn_ok).performClick();

		// These three rounds give the last three entries: no colour reports -1 (ffffffff), while
		// cancel and complete each report "cancel".
		open(Color.BLUE).findViewById(R.id.btn_nocolor).performClick();
		open(Color.BLUE).findViewById(R.id.btn_cancel).performClick();
		open(Color.BLUE).findViewById(R.id.btn_complete).performClick();
		// Six rounds give six entries: red, black from the bottom edge, -2 (fffffffe) for white,
		// -1 for no colour, then two cancels.
		assertEquals("ffff0000 ff000000 fffffffe ffffffff cancel cancel", result.toString().trim());
	}
}
