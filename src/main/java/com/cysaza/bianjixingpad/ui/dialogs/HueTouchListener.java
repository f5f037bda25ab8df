/*
 * Maps a vertical touch on the hue bar to a hue, with the top near 360 and the bottom near 0. It
 * then refreshes the pad's hue, the hue cursor and the preview.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.view.MotionEvent;
import android.view.View;

/**
 * Hue bar view touch event handler
 */
class HueTouchListener implements View.OnTouchListener {
	final ColorPickerDialog picker;
	
	
	HueTouchListener(final ColorPickerDialog picker) {
		this.picker = picker;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_MOVE
				|| event.getAction() == MotionEvent.ACTION_DOWN
				|| event.getAction() == MotionEvent.ACTION_UP) {
			float y = event.getY();
			if (y < 0.f)
				y = 0.f;

			if (y > picker.hueView.getMeasuredHeight())
				y = picker
						.hueView.getMeasuredHeight() - 0.001f; // to avoid looping from end to
														// start.
			float hue = 360.f - 360.f / picker.hueView.getMeasuredHeight() * y;
			// A touch at y 0 gives exactly 360, which is folded to 0 so hue stays below 360, e.g.
			// on a 300 px bar y 75 gives 360 - 90 = 270.
			if (hue == 360.f)
				hue = 0.f;
			picker.setHue(hue);

			// update view
			picker.satValView.setHue(picker.getHue());
			picker.updateHueCursor();
			picker.newColorView.setColor(picker.getColor());

			return true;
		}
		return false;
	}
}
