/*
 * Converts a touch on the saturation/value pad into saturation from x and value from y, after
 * clamping both to the pad's measured bounds. It then moves the target cursor and recolours the
 * preview.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.view.MotionEvent;
import android.view.View;

/**
 * Saturation/value pad view touch event handler
 */
class SatValTouchListener implements View.OnTouchListener {
	final ColorPickerDialog picker;
	
	SatValTouchListener(final ColorPickerDialog picker) {
		this.picker = picker;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_MOVE
				|| event.getAction() == MotionEvent.ACTION_DOWN
				|| event.getAction() == MotionEvent.ACTION_UP) {
			float x = event.getX();
			float y = event.getY();

			if (x < 0.f)
				x = 0.f;
			if (x > picker.satValView.getMeasuredWidth())
				x = picker.satValView.getMeasuredWidth();
			if (y < 0.f)
				y = 0.f;
			if (y > picker.satValView.getMeasuredHeight())
				y = picker
						.satValView.getMeasuredHeight();

			// E.g. on a 200 by 100 pad, x 50 and y 20 give saturation 0.25 and value 0.8; the
			// clamping keeps both within 0 to 1.
			picker.setSaturation(1.f / picker
					.satValView.getMeasuredWidth() * x);
			picker.setValue(1.f - (1.f / picker
					.satValView.getMeasuredHeight() * y));

			// update view
			picker.updateSatValCursor();
			
			picker.newColorView.setColor(picker.getColor());

			return true;
		}
		return false;
	}
}
