/*
 * Handles drags over the effect drop target. It keeps the target pressed while a drag hovers over
 * it. When a clip of one of the listed types is dropped, it lowers the layers of higher clips in
 * the cached tracks at index 2 and 3, queues a move in the timeline control, selects the clip and
 * requests a player update. Only drags carrying plain text are accepted, and every later event
 * returns true.
 */
package com.cysaza.bianjixingpad.ui.activities;

import android.content.ClipDescription;
import android.view.DragEvent;
import android.view.View;

import com.cysaza.bianjixingpad.QditorApplication;
import com.cysaza.bianjixingpad.core.MediaConfig;
import com.cysaza.bianjixingpad.core.EditorUtil;
import com.cysaza.bianjixingpad.effect.clip.Clip;
import com.cysaza.bianjixingpad.player.CPlayer;
import com.cysaza.bianjixingpad.ui.views.CTimelineCtrl;

class EffectDragListener implements View.OnDragListener {

    final QditorMainActivity activity;

    EffectDragListener(QditorMainActivity activity) {
        this.activity = activity;
    }

    public boolean onDrag(View v, DragEvent dragEvent) {
        boolean dropped = false;
        switch (dragEvent.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED :
                // Returning false here tells Android this view wants no more events for the drag,
                // so drags without a plain-text description never reach ACTION_DROP.
                dropped = dragEvent.getClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN);
                break;
            case DragEvent.ACTION_DRAG_ENTERED :
                // ENTERED and LOCATION both keep the target pressed; EXITED and DROP release it.
                activity.effectDropTarget.setPressed(true);
                dropped = true;
                break;
            case DragEvent.ACTION_DRAG_LOCATION :
                activity.effectDropTarget.setPressed(true);
                dropped = true;
                break;
            case DragEvent.ACTION_DRAG_EXITED :
                activity.effectDropTarget.setPressed(false);
                dropped = true;
                break;
            case DragEvent.ACTION_DROP :
                activity.effectDropTarget.setPressed(false);
                // The dragged clip travels as the drag's local state. A null one ends the drop
                // with nothing changed.
                Clip draggedClip = (Clip)dragEvent.getLocalState();
                if(draggedClip == null) {
                    dropped = true;
                    break;
                }
                // Only the ten listed types cause an edit; any other type is consumed without
                // changes.
                switch((int)draggedClip.clipType) {
                    case 41 :
                    case 42 :
                    case 43 :
                    case 44 :
                    case 45 :
                    case 51 :
                    case 52 :
                    case 53 :
                    case 54 :
                    case 55 :
                        // Move the clips above the removed one down by one layer
                        if(draggedClip.clipType > 40 && draggedClip.clipType < 60)
                        {
                            // Both cached tracks are renumbered by the same rule. For example,
                            // with the dropped clip on layer 2 and others on 1, 3 and 4, the
                            // others end on 1, 2 and 3, while equal or lower layers stay put.
                            for(int i = 0; i < QditorApplication.cacheManager.tracks[2].clips.size(); ++i)
                            {
                                Clip clip = (Clip) QditorApplication.cacheManager.tracks[2].clips.get(i);
                                if(clip.layer > draggedClip.layer)
                                {
                                    --clip.layer;
                                }
                            }

                            for(int i = 0; i < QditorApplication.cacheManager.tracks[3].clips.size(); ++i)
                            {
                                Clip clip = (Clip) QditorApplication.cacheManager.tracks[3].clips.get(i);
                                if(clip.layer > draggedClip.layer)
                                {
                                    --clip.layer;
                                }
                            }
                        }
                        // The move is queued with null as its first argument and a clone of the
                        // dropped clip for index 2. The original clip, not the clone, is then
                        // selected with false as the flag.
                        CTimelineCtrl.instance.queueMove(null, EditorUtil.cloneClip(draggedClip, false, false), 2);
                        CTimelineCtrl.instance.selectClip(draggedClip, false);
                        QditorApplication.player.requestUpdate();
                        dropped = true;
                        break;
                    default :
                        dropped = true;
                }
                break;
            case DragEvent.ACTION_DRAG_ENDED :
                dropped = true;
                break;
            default:
                // Any action outside the six handled ones is logged and still reported as handled.
                MediaConfig.logError("DragDrop Example", "Unknown action type received by OnDragListener.");
                dropped = true;
                break;
        }
        return dropped;
    }
}
