/*
 * Passes every touch on its view to the activity's gestureDetector and returns its result, so the
 * view keeps the event stream only while the detector consumes it.
 */
package com.cysaza.bianjixingpad;

import android.view.MotionEvent;
import android.view.View;

class FrameTouchListener implements View.OnTouchListener {
    final QditorActivity activity;

    FrameTouchListener(QditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent m) {
        return this.activity.gestureDetector.onTouchEvent(m);
    }
}
