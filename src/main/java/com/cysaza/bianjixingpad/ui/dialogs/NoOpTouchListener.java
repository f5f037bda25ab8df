/*
 * Ignores every touch and returns false, so the view's own touch handling still runs.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.view.MotionEvent;
import android.view.View;

class NoOpTouchListener implements View.OnTouchListener {
	final BgMusicDialog2 dialog;
	
	NoOpTouchListener(final BgMusicDialog2 dialog) {
		this.dialog = dialog;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		return false;
	}
}
