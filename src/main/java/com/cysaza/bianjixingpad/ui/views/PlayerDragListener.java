/*
 * Accepts drags over the player screen whose clip description is plain text. On a drop it ends any
 * text editing on the screen. It forwards the dragged Clip to the main activity at position 0 only
 * when CTimelineCtrl.trackCount is 2. The drop is reported as handled either way.
 */
package com.cysaza.bianjixingpad.ui.views;

import android.content.ClipDescription;
import android.view.DragEvent;
import android.view.View;

import com.cysaza.bianjixingpad.core.MediaConfig;
import com.cysaza.bianjixingpad.effect.clip.Clip;
import com.cysaza.bianjixingpad.ui.activities.QditorMainActivity;

public class PlayerDragListener implements View.OnDragListener {

    final CPlayerScreen screen;

    protected PlayerDragListener(CPlayerScreen screen) {
        this.screen = screen;
    }

    @Override
    public boolean onDrag(View v, DragEvent event) {
        boolean ret = false;

        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
                // Returning false for other MIME types means this view receives no further events
                // for that drag.
                ret = event.getClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN);
                break;
            case DragEvent.ACTION_DRAG_ENTERED:
                ret = true;
                break;
            case DragEvent.ACTION_DRAG_LOCATION:
                ret = true;
                break;
            case DragEvent.ACTION_DRAG_EXITED:
                ret = true;
                break;
            case DragEvent.ACTION_DROP:
                // Editing state, edit box visibility and its text are reset before trackCount is
                // checked, so even a drop that is not forwarded cancels text editing.
                screen.resetEditing();
                screen.clipEditState = CPlayerScreen.STATE_NONE;
                screen.editText.setVisibility(View.INVISIBLE);
                screen.editText.setText("");
                // The local state is the Clip object given to startDrag by the view that began the
                // drag.
                Clip data = (Clip) event.getLocalState();
                if (CTimelineCtrl.trackCount == 2) {
                    QditorMainActivity.instance.onEffectDropped(data, 0);
                }
                ret = true;
                break;
            case DragEvent.ACTION_DRAG_ENDED:
                ret = true;
                break;
            default:
                MediaConfig.logError("DragDrop Example", "Unknown action type received by OnDragListener.");
                ret = true;
                break;
        }
        return ret;
    }
}
