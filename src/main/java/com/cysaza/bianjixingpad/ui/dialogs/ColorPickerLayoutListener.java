/*
 * Places both color picker cursors after the first global layout, once measured sizes exist. It
 * then unregisters itself so later layouts do not reset them.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.view.View;
import android.view.ViewTreeObserver;

class ColorPickerLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final ColorPickerDialog picker;
	
	private final View decorView;
	
	ColorPickerLayoutListener(final ColorPickerDialog picker, final View decorView) {
		this.picker = picker;
		this.decorView = decorView;
	}
	
	@Override
	public void onGlobalLayout() {
		picker.updateHueCursor();
		picker.updateSatValCursor();
		decorView.getViewTreeObserver()
				.removeGlobalOnLayoutListener(this);
	}
}
