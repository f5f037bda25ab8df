/*
 * Records the touched clip's index, its view and its drag bitmap on every touch of a thumbnail. It
 * then passes the event to the view's gesture detector, whose listener acts on that state.
 */
package com.cysaza.bianjixingpad.ui.effects;

import android.view.MotionEvent;
import android.view.View;

import com.cysaza.bianjixingpad.core.EditorUtil;
import com.cysaza.bianjixingpad.effect.clip.Clip;
import com.cysaza.bianjixingpad.ui.views.EffectThumbView;

class ClipTouchListener implements View.OnTouchListener {
	final ClipAdapter adapter;
	ClipTouchListener(ClipAdapter adapter){
		this.adapter = adapter;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touches on padding cells are consumed and nothing is recorded.
		if(v.getId() >= adapter.clips.size()) return true;
		adapter.selectedIndex = v.getId();
		adapter.touchedView = v;
		adapter.dragBitmap = EditorUtil.getClipBitmap((Clip)adapter.clips.get(adapter.selectedIndex));
		return ((EffectThumbView)v).gestureDetector.onTouchEvent(event);
	}
}
