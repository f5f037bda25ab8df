/*
 * Receives drag events over the timeline and routes them by CTimelineCtrl.trackCount. A value of 4
 * marks a move of a clip already on the timeline: locations go to onDragUpdate and the drop to
 * endDrag. A value of 2 marks new media, and the drop goes to dropMedia. Every forwarded x is
 * shifted by the same offset. EffectView.MODE_AUDIO is set back to 2 on exit, drop and end of the
 * drag.
 */
package com.cysaza.bianjixingpad.ui.views;

import android.content.ClipDescription;
import android.graphics.Point;
import android.view.DragEvent;
import android.view.View;
import android.widget.Toast;

import com.cysaza.bianjixingpad.QditorApplication;
import com.cysaza.bianjixingpad.core.EditorUtil;
import com.cysaza.bianjixingpad.core.MediaConfig;
import com.cysaza.bianjixingpad.effect.clip.Clip;

public class TimelineDragListener implements View.OnDragListener {

    final CTimelineCtrl timeline;

    protected TimelineDragListener(CTimelineCtrl timeline) {
        this.timeline = timeline;
    }

    @Override
    public boolean onDrag(View v, DragEvent event) {
        boolean ret = false;

        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
                // Any drag makes its clip the selected clip as soon as it starts, before the MIME
                // check decides whether this view takes part.
                timeline.selectedClip = (Clip) event.getLocalState();
                ret = event.getClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN);
                break;
            case DragEvent.ACTION_DRAG_ENTERED:
                ret = true;
                break;
            case DragEvent.ACTION_DRAG_LOCATION:
                Clip data1 = (Clip) event.getLocalState();
                if (CTimelineCtrl.trackCount == 4) {
                    // Every x position is shifted left by displayWidth*55/128 using integer maths, so
                    // a displayWidth of 256 shifts it by 110.
                    Point touch = new Point((int) event.getX()
                            - (EditorUtil.displayWidth * 55) / 128,
                            (int) event.getY());
                    CTimelineCtrl.instance.onDragUpdate(0, touch);
                }
                ret = true;
                break;
            case DragEvent.ACTION_DRAG_EXITED:
                // TimelineGestureListener starts no new drag while MODE_AUDIO is 1, so resetting
                // it to 2 here lets the next long press begin one.
                EffectView.MODE_AUDIO = 2;
                ret = true;
                break;
            case DragEvent.ACTION_DROP:
                Clip data = (Clip) event.getLocalState();
                if (CTimelineCtrl.trackCount == 4) {
                    // The drop uses the same shifted x as the location updates, so the drop point
                    // lines up with the last onDragUpdate point.
                    Point touch = new Point(
                            (int) event.getX() - (EditorUtil.displayWidth * 55) / 128,
                            (int) event.getY());
                    CTimelineCtrl.instance.endDrag(0, touch);
                } else if (CTimelineCtrl.trackCount == 2) {
                    CTimelineCtrl.instance.dropMedia(data, 0,
                            (int) event.getX()
                                    - (EditorUtil.displayWidth * 55) / 128,
                            (int) event.getY());
                }
                EffectView.MODE_AUDIO = 2;
                ret = true;
                break;
            // Android sends ACTION_DRAG_ENDED to every view that accepted ACTION_DRAG_STARTED,
            // whether or not the drop landed on it.
            case DragEvent.ACTION_DRAG_ENDED: {
                EffectView.MODE_AUDIO = 2;
                // Releases the player lock taken by the long press that started the drag.
                QditorApplication.player.unlock();
                if (event.getResult()) {
                    Toast.makeText(this.timeline.context,
                            "The drop was handled.", Toast.LENGTH_LONG);
                } else {
                    Toast.makeText(this.timeline.context,
                            "The drop didn't work.", Toast.LENGTH_LONG);
                }
            }
                ret = true;
                break;
            default:
                MediaConfig.logError("DragDrop Example",
                    "Unknown action type received by OnDragListener.");
                ret = true;
                break;
        }
        return ret;
    }
}
