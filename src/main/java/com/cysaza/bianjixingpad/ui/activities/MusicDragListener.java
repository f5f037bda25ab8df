/*
 * Handles drags over the music drop target, keeping it pressed while a drag hovers over it. When a
 * clip of type 61 is dropped, it edits the timeline in one of two ways. A clip that is not
 * background is queued as an edit together with a copy of a partner clip from timeline track index
 * 1. A background clip is reset in place to the "None" asset and queued as a move between its
 * before and after clones. Both paths first lower the layers of higher clips in the cached track
 * at index 4, and both end by requesting a player update.
 */
package com.cysaza.bianjixingpad.ui.activities;

import android.content.ClipDescription;
import android.view.DragEvent;
import android.view.View;

import com.cysaza.bianjixingpad.QditorApplication;
import com.cysaza.bianjixingpad.core.EditorUtil;
import com.cysaza.bianjixingpad.core.MediaConfig;
import com.cysaza.bianjixingpad.core.MediaFiles;
import com.cysaza.bianjixingpad.effect.clip.Clip;
import com.cysaza.bianjixingpad.effect.clip.EffectClip;
import com.cysaza.bianjixingpad.effect.clip.FileBgmClip;
import com.cysaza.bianjixingpad.player.CPlayer;
import com.cysaza.bianjixingpad.ui.views.CTimelineCtrl;

class MusicDragListener implements View.OnDragListener {

    final QditorMainActivity activity;

    MusicDragListener(QditorMainActivity activity)
    {
        this.activity = activity;
    }

    public boolean onDrag(View v, DragEvent dragEvent) {
        boolean dropped = false;
        switch (dragEvent.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED :
                // Drags without a plain-text description are refused here and receive no later
                // events.
                dropped = dragEvent.getClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN);
                break;
            case DragEvent.ACTION_DRAG_ENTERED :
                activity.musicDropTarget.setPressed(true);
                dropped = true;
                break;
            case DragEvent.ACTION_DRAG_LOCATION :
                activity.musicDropTarget.setPressed(true);
                dropped = true;
                break;
            case DragEvent.ACTION_DRAG_EXITED :
                activity.musicDropTarget.setPressed(false);
                dropped = true;
                break;
            case DragEvent.ACTION_DROP :
                activity.musicDropTarget.setPressed(false);
                // A null local state ends the drop without any edit.
                Clip draggedClip = (Clip)dragEvent.getLocalState();
                if(draggedClip == null) {
                    dropped = true;
                    break;
                }
                switch((int) draggedClip.clipType) {
                    case 61 :
                        if(((FileBgmClip)draggedClip).isBackground() == false)
                        {
                            if(draggedClip.clipType == 61)
                            {
                                // Cached clips above the dragged clip's layer drop by one. With
                                // the dragged clip on layer 2 and others on 1, 3 and 5, the others
                                // become 1, 2 and 4.
                                for(int i = 0; i < QditorApplication.cacheManager.tracks[4].clips.size(); ++i)
                                {
                                    Clip clip	= (Clip) QditorApplication.cacheManager.tracks[4].clips.get(i);
                                    if(clip.layer > draggedClip.layer)
                                        --clip.layer;
                                }
                            }
                            // Position of the dragged clip in timeline track index 0, found by
                            // identity. It stays -1 if the clip is not there.
                            int clipIndex	= -1;
                            for(int i = 0; i < CTimelineCtrl.instance.tracks[0].clips.size(); ++i)
                            {
                                if(CTimelineCtrl.instance.tracks[0].clips.get(i) == draggedClip)
                                {
                                    clipIndex	= i;
                                    break;
                                }
                            }
                            int videoClipIndex	= -1;
                            Clip videoClip	= null;
                            // The partner comes from timeline track index 1. It uses the dragged
                            // clip's transitionIndex when that is not -1, otherwise the first clip
                            // if the track has any, otherwise no partner with index -1. The cast
                            // requires the dragged clip to be an EffectClip.
                            if(((EffectClip)draggedClip).transitionIndex != -1)
                            {
                                videoClipIndex	= (int)((EffectClip)draggedClip).transitionIndex;
                                videoClip	= (Clip) CTimelineCtrl.instance.tracks[1].clips.get(videoClipIndex);
                            }
                            else if(CTimelineCtrl.instance.tracks[1].clips.size() > 0)
                            {
                                videoClipIndex = 0;
                                videoClip	= (Clip) CTimelineCtrl.instance.tracks[1].clips.get(videoClipIndex);
                            }
                            // The duration is copied from the partner onto its clone explicitly;
                            // the null checks cover the case where no partner was found.
                            Clip videoCopy	= EditorUtil.cloneClip(videoClip, false, false);
                            if(videoCopy != null && videoClip != null)
                            {
                                videoCopy.duration	= videoClip.duration;
                            }

                            // The edit carries a clone of the dragged clip, the partner copy,
                            // target index 2 and both indexes, either of which may be -1.
                            CTimelineCtrl.instance.queueEdit(null, EditorUtil.cloneClip(draggedClip, false, false), videoCopy, 2, clipIndex, videoClipIndex);
                            CTimelineCtrl.instance.selectClip(draggedClip, true);
                        }
                        else
                        {
                            // This clone is taken before the reset below, so the queued move gets
                            // the clip's state before the reset as well as the clone made after
                            // it.
                            Clip clip 	= EditorUtil.cloneClip(draggedClip, false, false);
                        	if(draggedClip.clipType == 61)
                            {
                                for(int i = 0; i < QditorApplication.cacheManager.tracks[4].clips.size(); ++i)
                                {
                                    Clip layerClip = (Clip) QditorApplication.cacheManager.tracks[4].clips.get(i);
                                    if(layerClip.layer > draggedClip.layer)
                                        --layerClip.layer;
                                }
                            }
                        	FileBgmClip file	= (FileBgmClip)draggedClip;
                    		// Pending work, the decoder and the thumbnail are cleared before the
                    		// source changes. The clip is then marked unloaded with zero duration.
                    		file.clearPending();
                    		file.decoder.reset();
                    		file.releaseThumbnail();
                    		// The path and caption end in the literal "None", the value
                    		// ClearAudioClickListener checks to skip its dialog for a lone
                    		// background clip.
                    		file.sourcePath = MediaFiles.effectsAssetsPath + "/" + "BackgroundMusic" + "/" + "None";
                    		file.caption[0] = "None";
                    		file.loaded = false;
                            file.duration = 0;
                            // The clip's own view is relabelled and redrawn right away.
                            file.view.setLabel(file.caption[0]);
                            file.view.invalidate();
                            CTimelineCtrl.instance.queueMove(clip, EditorUtil.cloneClip(draggedClip, false, false), 4);
                            // Seeks to the current play time, truncated to int, so the player
                            // repositions with the reset clip in place.
                            QditorApplication.player.seekTo((int)QditorApplication.player.getPlayTime());
                        }
                        // Both branches end here with an update request and report the drop as
                        // handled.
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
                // Unhandled actions are logged and still reported as handled.
                MediaConfig.logError("DragDrop Example", "Unknown action type received by OnDragListener.");
                dropped = true;
                break;
        }
        return dropped;
    }
}
