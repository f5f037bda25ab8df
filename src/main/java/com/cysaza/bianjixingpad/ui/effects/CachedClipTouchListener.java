/*
 * On every touch of a thumbnail cell, records which clip was touched and which bitmap a drag
 * should show. It then hands the event to the view's gesture detector so that taps and presses
 * reach the gesture listener.
 */
package com.cysaza.bianjixingpad.ui.effects;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;

import com.cysaza.bianjixingpad.core.BitmapUtils;
import com.cysaza.bianjixingpad.ui.views.EffectThumbView;

class CachedClipTouchListener implements View.OnTouchListener {
        final CachedClipAdapter adapter;

        CachedClipTouchListener(CachedClipAdapter adapter) {
                this.adapter = adapter;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
                // Padding cells have ids at or past the clip count; their touches are consumed and
                // nothing is recorded.
                if (v.getId() >= adapter.clips.size())
                        return true;
                adapter.selectedIndex = v.getId();
                adapter.touchedView = v;

                // Writes the static dragBitmap that all instances share.
                if (adapter.defaultBackground != null)
                        adapter.dragBitmap = adapter.defaultBackground;
                else {
                        // Created once at item size and reused until recycle clears it.
                        if (adapter.fallbackBitmap == null) {
                                adapter.fallbackBitmap = BitmapUtils.createBitmap(
                                                adapter.itemWidth, adapter.itemHeight,
                                                Bitmap.Config.RGB_565);
                        }

                        adapter.dragBitmap = adapter.fallbackBitmap;
                }

                return ((EffectThumbView) v).gestureDetector.onTouchEvent(event);
        }
}
