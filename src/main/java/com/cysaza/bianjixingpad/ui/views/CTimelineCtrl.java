/*
 * Shows the editor's timeline as an AbsoluteLayout that holds one EffectView per clip, across five
 * tracks it shares by reference with QditorApplication.cacheManager, and turns drops, drags and
 * undo commands into edits of those tracks. A library clip enters through dropMedia or applyClip.
 * These check the trial and size limits, clone the clip with the add method for its track, lay out
 * and select its view with placeClip, and queue an undo entry. A drag runs startDrag, then
 * onDragUpdate, whose adjust methods reshape dragRect in pixels, then endDrag, which turns the
 * rectangle back into times and queues the change. processQueue takes entries from the UndoHistory
 * and applies them by type. getClipRect gives every pixel rectangle, and onDraw recomputes the
 * shared MediaConfig icon sizes when the height changes; the static instance and timelineScroll
 * must be set for these paths to work.
 */
package com.cysaza.bianjixingpad.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.AbsoluteLayout;
import android.widget.Toast;

import com.cysaza.bianjixingpad.QditorApplication;
import com.cysaza.bianjixingpad.R;
import com.cysaza.bianjixingpad.core.BitmapUtils;
import com.cysaza.bianjixingpad.core.EditorUtil;
import com.cysaza.bianjixingpad.core.MediaConfig;
import com.cysaza.bianjixingpad.core.MediaFiles;
import com.cysaza.bianjixingpad.effect.clip.AniImageClip;
import com.cysaza.bianjixingpad.effect.clip.Clip;
import com.cysaza.bianjixingpad.effect.clip.EffectClip;
import com.cysaza.bianjixingpad.effect.clip.EmptyImageClip;
import com.cysaza.bianjixingpad.effect.clip.FileBgmClip;
import com.cysaza.bianjixingpad.effect.clip.FileMovieClip;
import com.cysaza.bianjixingpad.effect.clip.FilePhotoClip;
import com.cysaza.bianjixingpad.effect.clip.FilterImageClip;
import com.cysaza.bianjixingpad.effect.clip.FrameImageClip;
import com.cysaza.bianjixingpad.effect.clip.TextActionClip;
import com.cysaza.bianjixingpad.effect.clip.TextBalloonClip;
import com.cysaza.bianjixingpad.effect.clip.TextBaseClip;
import com.cysaza.bianjixingpad.effect.clip.TextEffect;
import com.cysaza.bianjixingpad.effect.clip.TitleClipEffect;
import com.cysaza.bianjixingpad.effect.clip.TitleEffectBase;
import com.cysaza.bianjixingpad.effect.clip.TitleEndingClip;
import com.cysaza.bianjixingpad.effect.clip.TitleOpeningClip;
import com.cysaza.bianjixingpad.player.TimelineManager;
import com.cysaza.bianjixingpad.player.Track;
import com.cysaza.bianjixingpad.ui.activities.QditorMainActivity;
import com.cysaza.bianjixingpad.ui.dialogs.TrialMessageDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Holds the tracks as an AbsoluteLayout whose children are the clips' EffectViews, placed in
 * pixels by getClipRect. The most recently initialized control is published in the static instance
 * field, which getClipRect and several undo methods read instead of this.
 */
public class CTimelineCtrl extends AbsoluteLayout {

    /**
     * Receives what=1 redraw requests from seekTo, and what=2 messages carrying a clip from
     * placeClip and addBackgroundClip; TimelineHandler decides what they do.
     */
    public Handler handler;
    public static int trackCount = 4;
    /**
     * Undo history fed by queueMove, queueEdit, moveClipsAfter and flushTasks and drained by
     * processQueue; it is cleared in init and released in release.
     */
    private UndoHistory taskQueue = new UndoHistory();
    Context context;

    /**
     * Set by init to the latest control. getClipRect, applyEdit, moveClip and applyMultiMove read
     * tracks through it, so it must point at this control while they run.
     */
    public static CTimelineCtrl instance;

    /**
     * Scroll container set from outside. applyClip and dropMedia read its horizontal scroll to
     * place clips, so it must be set before any drop.
     */
    public static TimelineScrollView timelineScroll;

    /**
     * Timeline length in the same units as clip times; setPendingTime turns it into the control's
     * minimum width.
     */
    public long pendingTime;
    /**
     * Playhead time, kept in step with the player after drops, drags, deletions and clears.
     */
    public long currentTime;

    /**
     * Pointer offset from the grabbed panel: from the left edge for whole-clip and left-grip
     * drags, and from the right edge for a right-grip drag.
     */
    public Point dragOffset = new Point();
    /**
     * Pixel rectangle the dragged clip would take. The adjust methods replace it while dragging,
     * and endDrag turns it back into times.
     */
    public Rect dragRect = new Rect();
    /**
     * -1 when idle; otherwise the dragged row plus 1: 1 for the main and transition tracks, 2 for
     * image and text, 3 for audio, as computed in startDrag.
     */
    public long dragMode; // m_nDragPanel
    /**
     * 0 idle, 1 whole clip, 2 left grip, 3 right grip.
     */
    public long dragState; // m_nDragging

    /**
     * selectedClip is the clip being dragged or removed, or the newest dropped clip. focusedClip
     * is only cleared here, when its clip goes away.
     */
    public Clip selectedClip, focusedClip;

    /**
     * After loadTracks these are the same Track objects as in the cache manager: 0 main clips and
     * titles, 1 transitions, 2 image effects, 3 text, 4 audio, going by the clip types each method
     * places there.
     */
    public Track[] tracks = new Track[5];

    // Row of each track, the track index / 2
    public static int[] trackTypes = new int[] {
            0, 0, 1, 1, 2
    };

    /**
     * Set whenever a command is queued, pushed or applied.
     */
    public boolean dirty = false;
    /**
     * Guards processQueue against re-entry while a command runs.
     */
    public boolean processing = false;

    public CTimelineCtrl(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public CTimelineCtrl(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    /**
     * Stores the playhead time and posts a what=1 message so the handler can redraw; the return
     * value is 0 in every case.
     */
    public int seekTo(long position, int n32Flag) {
        currentTime = position;
        Message msg = handler.obtainMessage();
        msg.what = 1;
        handler.sendMessage(msg);
        return 0;
    }

    public void setupDragListener() {

        // Reapplies the stored length as the minimum width before the listener is attached.
        setPendingTime(pendingTime);

        // Each call installs a new TimelineDragListener in place of the previous one.
        setOnDragListener(new TimelineDragListener(this));

    }

    public void refresh() {
        setupDragListener();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A layout-made control gets its drop listener as soon as it is shown.
        refresh();
    }

    /**
     * Puts a tapped library clip on the timeline at the current scroll position, with the same
     * limits and trial check as a drop.
     */
    public int applyClip(Clip clip) {
        // Passes the scroll offset as the drop x. Main clips and transitions are placed at
        // pixelToTime of that x, and all other types read the scroll position themselves, so every
        // type lands at the left edge of the visible area.
        return dropMedia(clip, 0, timelineScroll.getScrollX(), 0);
    }

    /**
     * Group 1 clears the image and text tracks, group 2 the audio track.
     */
    public void clearTrack(int group) {
        // Any other group value changes nothing.
        if (group == 1) {
            clearEffectTrack();
            clearTextTrack();
        }
        else if (group == 2) {
            clearAudioTrack();
        }
    }

    // Lays out the audio track's views again and redraws them
    public void refreshAudioTrack() {
        refreshTrack(4);
    }

    // Lays out the image and text tracks' views again and redraws them
    public void refreshEffectTracks() {
        refreshTrack(2);
        refreshTrack(3);
    }

    /**
     * Redraws every clip of one track that has a view: it recomputes the rectangle on row track /
     * 2, sets it as the layout, and posts what=1 to the view's handler. Clips without a view are
     * left alone.
     */
    private void refreshTrack(int track) {
        for (int idx = 0; idx < tracks[track].clips.size(); idx++) {
            Clip clip = (Clip)tracks[track].clips.get(idx);
            if (clip.view == null) {
                continue;
            }
            Rect f = getClipRect(clip, track / 2);
            clip.view.setLayoutParams(new AbsoluteLayout.LayoutParams(f.width(), f.height(), f.left, f.top));
            Message message = clip.view.handler.obtainMessage();
            message.what = 1;
            clip.view.handler.sendMessage(message);
        }
    }

    /**
     * Renumbers the layers of the image and text clips from 1 in their current order, so no gaps
     * are left after clips were removed.
     */
    public void updateLayers() {
        // Image and text clips are gathered into one list because dropMedia raises layers across
        // both tracks together.
        ArrayList<Clip> overlays = new ArrayList<Clip>();
        for (int i = 2; i < 4; i++) {
            for (int idx = 0; idx < tracks[i].clips.size(); idx++) {
                overlays.add((Clip)tracks[i].clips.get(idx));
            }
        }
        // Collections.sort is stable, so clips with equal layers keep track 2 before track 3 and
        // their list order. Example: layers 2, 5, 5, 9 become 1, 2, 3, 4.
        Collections.sort(overlays, new Comparator<Clip>() {
            @Override
            public int compare(Clip a, Clip b) {
                return a.layer < b.layer ? -1 : (a.layer == b.layer ? 0 : 1);
            }
        });
        for (int i = 0; i < overlays.size(); i++) {
            overlays.get(i).layer = i + 1;
        }
    }

    /**
     * Records an undo entry for one clip change. fromClip is null when the clip did not exist
     * before, as for a fresh drop.
     */
    public void queueMove(Clip fromClip, Clip toClip, int moveType) {
        taskQueue.addClipOp(fromClip, toClip, moveType);
        dirty = true;
    }

    /**
     * Records an undo entry with three clips. endDrag passes type 5, the clip's main-track index
     * as challenge and -1 as answer.
     */
    public void queueEdit(Clip fromClip, Clip toClip, Clip inputClip, int type, int challenge, int answer) {
        taskQueue.addTripleClipOp(fromClip, toClip, inputClip, type, challenge, answer);
        dirty = true;
    }

    // Shifts the effect, text and audio clips by the change of the title's length
    public void moveClipsAfter(Clip fromClip, Clip toClip, int moveType) {
        // The command collects a before and after copy of every shifted clip, so one undo step can
        // put them all back.
        MultiPairCommand command = taskQueue.createMultiPairCommand(fromClip, toClip, moveType);
        // A null fromClip means no title existed before, so the whole new duration becomes the
        // shift.
        long oldDuration = fromClip == null ? 0L : fromClip.duration;
        // moveType 2 takes the title away, shifting everything back by its length; otherwise the
        // shift is the change in length. Example: a title grown from 3000 to 5000 moves a text
        // clip at 1000 to 3000; a removed 3000 title moves that clip to -2000, which the clamp
        // turns into 0.
        long shift = moveType == 2 ? -toClip.duration : toClip.duration - oldDuration;
        for (int i = 2; i < 5; i++) {
            for (int idx = 0; idx < tracks[i].clips.size(); idx++) {
                Clip clip = (Clip)tracks[i].clips.get(idx);
                // The background music clip keeps its place; every other clip on tracks 2 to 4 is
                // shifted, audio included.
                if (clip.clipType != 61L || !((FileBgmClip)clip).isBackground()) {
                    Clip before = EditorUtil.cloneClip(clip, false, false);
                    clip.startTime += shift;
                    // A clip is never moved before the timeline start.
                    if (clip.startTime < 0L) {
                        clip.startTime = 0L;
                    }
                    command.addPair(before, EditorUtil.cloneClip(clip, false, false));
                }
            }
        }
        // Views are laid out again from the new times before the length is recomputed and the
        // command is pushed.
        refreshLayouts(5);
        updateDuration();
        taskQueue.pushCommand(command);
        dirty = true;
    }

    public void flushTasks(int type) {
        // Hands all five tracks to the history as one entry of the given type and marks the
        // project dirty.
        taskQueue.addTrackClips(type, tracks);
        dirty = true;
    }

    /**
     * Finds the live clip that matches a stored copy by isSameAs rather than by reference. It
     * scans tracks 0 to 4 in order and returns the first match, or null when there is no match or
     * fx is null.
     */
    public Clip findOwnerClip(Clip fx) {
        if (fx == null) {
            return null;
        }
        for (int i = 0; i < 5; i++) {
            for (int j = 0; j < tracks[i].clips.size(); j++) {
                Clip tmp = (Clip)tracks[i].clips.get(j);
                if (tmp.isSameAs(fx)) {
                    return tmp;
                }
            }
        }
        return null;
    }

    /**
     * Undoes a type 1 command. first is the state to go back to and second the copy made after the
     * change. A null first means the change created the clip, so undoing removes it.
     */
    private boolean applyEdit(Command taskCommand) {
        ClipCommand task = (ClipCommand)taskCommand;
        Clip fromClip = task.first;
        Clip toClip = task.second;
        // Both branches need the live clip. If it is gone, the command is popped and false lets
        // processQueue try the next one.
        Clip oldClip = findOwnerClip(toClip);
        if (fromClip != null) {
            if (oldClip == null) {
                taskQueue.pop();
                return false;
            }
            if (oldClip.clipType == 21L
                    || oldClip.clipType == 22L) {
                // Titles are restored in place by copying the old fields into the live object, so
                // its view and its position on the track stay.
                if (oldClip.clipType == 21L) {
                    ((TitleOpeningClip)oldClip).copyFrom((TitleOpeningClip)fromClip);

                }
                else {
                    ((TitleEndingClip)oldClip).copyFrom((TitleEndingClip)fromClip);
                }
                // Both stored copies are released once their state has been copied.
                EditorUtil.releaseClip(fromClip);
                EditorUtil.releaseClip(toClip);
                oldClip.view.setLabel(oldClip.caption[0]);

                // The what=1 message makes the view redraw with the restored title.
                Message message = oldClip.view.handler.obtainMessage();
                message.what = 1;
                oldClip.view.handler.sendMessage(message);
                return true;
            }
            if (oldClip.clipType == 31L) {
                // Finds the transition's slot in tracks[1]. If it is not there, the loop ends with
                // layer equal to the list size.
                int layer = 0;
                for (layer = 0; layer < instance.tracks[1].clips.size(); layer++) {
                    if ((Clip)instance.tracks[1].clips.get(layer) == oldClip) {
                        break;
                    }
                }
                // The live transition is detached and released, and the stored old one goes back
                // into the same slot, with a new view if it has none.
                QditorApplication.cacheManager.detachTransition(oldClip, false, true);
                EditorUtil.releaseClip(oldClip);
                EditorUtil.releaseClip(toClip);
                if (fromClip.view == null) {
                    fromClip.view = new EffectView(context);
                }
                fromClip.view.setMode(1); // overlay track
                fromClip.view.setEffect(fromClip);
                addView(fromClip.view);
                QditorApplication.cacheManager.insertTransition(fromClip, layer, true);
                return true;
            }

        }
        else {
            if (oldClip == null) {
                taskQueue.pop();
                return false;
            }
            // selectClip with delete set removes the live clip through deselectClip; the copy is
            // then released.
            instance.selectClip(oldClip, true);
            EditorUtil.releaseClip(toClip);
        }
        return true;
    }

    /**
     * Undoes a type 7 command built by moveClipsAfter. The count picks how the title itself is
     * restored, then each before/after pair puts the other tracks' clips back.
     */
    private boolean applyMultiMove(Command cmd) {
        MultiPairCommand moveSet = (MultiPairCommand)cmd;

        Clip fromClip = moveSet.first;
        Clip toClip = moveSet.second;
        Clip oldClip = null;
        switch (moveSet.count) {
            // Count 1 copies an old title's fields back; when there was no old title, the new one
            // is removed instead.
            case 1:
                oldClip = findOwnerClip(toClip);
                if (fromClip != null) {
                    ((TitleOpeningClip)oldClip).copyFrom((TitleOpeningClip)fromClip);
                    EditorUtil.releaseClip(fromClip);
                    EditorUtil.releaseClip(toClip);
                    oldClip.view.setLabel(oldClip.caption[0]);
                }
                else {
                    if (oldClip == null) {
                        taskQueue.pop();
                        return false;
                    }
                    instance.selectClip(oldClip, true);
                    EditorUtil.releaseClip(toClip);
                }
                break;
            // Count 2 puts the title stored as second back on the main track, and placeClip
            // selects it.
            case 2:
                tracks[0].addClip(toClip);
                placeClip(0, toClip);
                break;
            // Count 6 copies the title's old fields back in place.
            case 6:
                oldClip = findOwnerClip(toClip);
                ((TitleOpeningClip)oldClip).copyFrom((TitleOpeningClip)fromClip);
                break;
            default:
                break;
        }

        int size = moveSet.pairs.size();
        for (int i = 0; i < size; i++) {
            EffectPair currentMove = (EffectPair)moveSet.pairs.get(i);

            // A missing pair ends the command: it is popped and false is returned, and pairs
            // already restored stay restored.
            if (currentMove == null) {
                taskQueue.pop();
                return false;
            }
            fromClip = currentMove.first;
            toClip = currentMove.second;
            oldClip = findOwnerClip(toClip);
            // Clips deleted since the command was made are skipped.
            if (oldClip == null) {
                continue;
            }
            // The type code picks the cast and the copy method; codes not listed are left as they
            // are.
            switch ((int)oldClip.clipType) {
                case 41:
                    ((EmptyImageClip)oldClip).copyEmptyFrom((EmptyImageClip)fromClip);
                    break;
                case 42:
                    ((FrameImageClip)oldClip).copyFrameFrom((FrameImageClip)fromClip);
                    break;
                case 43:
                    ((AniImageClip)oldClip).copyAniFrom((AniImageClip)fromClip);
                    break;
                case 45:
                    ((FilterImageClip)oldClip).copyFilterFrom((FilterImageClip)fromClip);
                    break;
                case 51:
                    ((TextBaseClip)oldClip).copyBaseClipFrom((TextBaseClip)fromClip);
                    break;
                case 52:
                    ((TitleClipEffect)oldClip).copyFrom((TitleClipEffect)fromClip);
                    break;
                case 53:
                    ((TextEffect)oldClip).copyFrom((TextEffect)fromClip);
                    break;
                case 54:
                    ((TextBalloonClip)oldClip).copyFrom((TextBalloonClip)fromClip);
                    break;
                case 55:
                    ((TextActionClip)oldClip).copyFrom((TextActionClip)fromClip);
                    break;
                case 61:
                    FileBgmClip clip;
                    long oldLen;
                    // Same file: the fields are copied directly. Different file: after the copy,
                    // background is cleared, the file is checked again unless it is the "None"
                    // placeholder, and the copied duration is written back last, after refresh.
                    if (fromClip.caption[0].equals(toClip.caption[0])) {
                        ((FileBgmClip)oldClip).copyFrom((FileBgmClip)fromClip);
                    }
                    else {
                        clip = (FileBgmClip)oldClip;
                        ((FileBgmClip)oldClip).copyFrom((FileBgmClip)fromClip);
                        oldLen = fromClip.duration;
                        clip.background = false;
                        if (clip.caption[0].equals("None")) {
                            clip.fileExists = false;
                        }
                        else {
                            clip.refresh();
                        }
                        clip.duration = oldLen;
                    }
                    break;
                default:
                    break;
            }

        }
        // Only the last matched clip's view gets a redraw message; all views get new layout from
        // refreshLayouts below.
        if (oldClip != null) {
            Message message = oldClip.view.handler.obtainMessage();
            message.what = 1;
            oldClip.view.handler.sendMessage(message);
        }
        QditorApplication.cacheManager.layoutTracks();
        refreshLayouts(5);
        return true;
    }

    /**
     * Re-adds a whole batch of clips for a type 3 command, each to the track named by its type
     * code.
     */
    private boolean commitBatch(Command cmd) {
        TrackCommand trackCommand = (TrackCommand)cmd;

        for (int i = 0; i < trackCommand.clips.size(); i++) {
            Clip currentClip = (Clip)trackCommand.clips.get(i);
            // A null entry aborts the batch: the command is popped and false returned, and clips
            // added so far stay on their tracks.
            if (currentClip == null) {
                taskQueue.pop();
                return false;
            }
            switch ((int)currentClip.clipType) {
                case 11:
                    ((FileMovieClip)currentClip).loadThumbnail();
                    placeClip(0, currentClip);
                    tracks[0].clips.add(currentClip);
                    break;
                case 12:
                    placeClip(0, currentClip);
                    tracks[0].clips.add(currentClip);
                    break;
                case 21:
                case 22:
                    placeClip(0, currentClip);
                    tracks[0].addClip(currentClip);
                    break;
                case 31:
                    placeClip(1, currentClip);
                    tracks[1].clips.add(currentClip);
                    break;
                case 41:
                case 42:
                case 43:
                case 45:
                    placeClip(2, currentClip);
                    tracks[2].clips.add(currentClip);
                    break;
                case 51:
                case 52:
                case 53:
                case 54:
                case 55:
                    placeClip(3, currentClip);
                    tracks[3].clips.add(currentClip);
                    break;
                case 61:
                    // Music that is not the background is added as a new clip.
                    if (!((FileBgmClip)currentClip).isBackground()) {
                        ((FileBgmClip)currentClip).loadThumbnail();
                        placeClip(4, currentClip);
                        tracks[4].clips.add(currentClip);
                    }
                    else {
                        // find the current background clip
                        FileBgmClip none = null;
                        for (int n = 0; n < tracks[4].clips.size(); n++) {
                            FileBgmClip candidate = ((FileBgmClip)tracks[4].clips.get(n));
                            if (candidate.isBackground()) {
                                none = candidate;
                                break;
                            }
                        }
                        // The background clip object is never replaced. The incoming copy's fields
                        // are moved into it and the copy is released, so its view and slot stay.
                        if (none != null) {
                            FileBgmClip current = (FileBgmClip)currentClip;
                            none.copyFrom(current);
                            none.background = false;
                            if (none.caption[0].equals("None")) {
                                none.fileExists = false;
                            }
                            else {
                                none.refresh();
                            }
                            none.duration = current.duration;
                            EditorUtil.releaseClip(current);
                            none.view.setLabel(none.caption[0]);
                            // renumber the layers of the other audio clips
                            int streamId = 1;
                            // Counts from the end of the list. Example: an audio list of
                            // background, a, b gives b layer 1, a layer 2 and the background 0.
                            for (int n = tracks[4].clips.size() - 1; n >= 0; n--) {
                                Clip clip = (Clip)tracks[4].clips.get(n);
                                if (!((FileBgmClip)clip).isBackground()) {
                                    clip.layer = streamId;
                                    streamId++;
                                }
                            }
                            none.layer = 0;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        // After the batch, every view is deselected, laid out again, and the length updated.
        pauseAll();
        refreshTimeline();
        updateDuration();
        QditorApplication.cacheManager.layoutTracks();
        // The list is emptied and dropped, so the command no longer refers to clips that now live
        // on the tracks.
        trackCommand.clips.clear();
        trackCommand.clips = null;
        return true;
    }

    /**
     * Undoes a type 2 command by putting a removed clip back. second is the clip to restore, and
     * its type code picks the track.
     */
    private boolean updateClip(Command cmd) {
        ClipCommand task = (ClipCommand)cmd;
        Clip fromClip = task.first;
        Clip toClip = task.second;
        Clip newClip = null;
        switch ((int)toClip.clipType) {
            case 11:
            case 12:
                // Main clips arrive in a TripleClipCommand. startValue is the main-track index the
                // removed clip goes back to, endValue the transition index of its companion.
                TripleClipCommand transTask = (TripleClipCommand)cmd;
                newClip = transTask.getOutput();
                int fromLoc = transTask.startValue;
                int toLoc = transTask.endValue;
                QditorApplication.cacheManager.insertMainClip(toClip, fromLoc, false);
                placeClip(0, toClip);
                if (newClip != null) {
                    // The companion transition moves forward by its own length before
                    // insertTransition, and is released if it cannot be inserted. Example: start
                    // 4000 with duration 1000 becomes 5000.
                    newClip.startTime = newClip.startTime + newClip.duration;
                    if (!QditorApplication.cacheManager.insertTransition(newClip, toLoc, true)) {
                        EditorUtil.releaseClip(newClip);
                    }
                    else {
                        placeClip(1, newClip);
                    }
                }
                QditorApplication.player.requestUpdate();
                updateDuration();
                break;
            case 21:
            case 22:
                tracks[0].addClip(toClip);
                placeClip(0, toClip);
                QditorApplication.cacheManager.layoutTracks();
                break;
            case 31:
                // For a transition, only the duration is restored from first, on the live
                // transition found in tracks[1]; both copies are then released.
                newClip = findOwnerClip(toClip);
                for (int i = 0; i < QditorApplication.cacheManager.tracks[1].clips.size(); i++) {
                    Clip overlay = (Clip)QditorApplication.cacheManager.tracks[1].clips.get(i);
                    if (overlay == newClip) {
                        overlay.duration = fromClip.duration;
                        QditorApplication.cacheManager.layoutTracks();
                        EditorUtil.releaseClip(toClip);
                        EditorUtil.releaseClip(fromClip);
                        updateDuration();
                        break;
                    }
                }
                break;
            case 61:
                toClip.loadThumbnail();
                tracks[4].addClip(toClip);
                placeClip(4, toClip);
                break;
            default:
                // Codes 41 to 49 go to the image track and every other remaining code to the text
                // track.
                if ((int)toClip.clipType > 40 && (int)toClip.clipType < 50) {
                    tracks[2].addClip(toClip);
                    placeClip(2, toClip);
                    break;
                }
                tracks[3].addClip(toClip);
                placeClip(3, toClip);
                break;
        }
        return true;
    }

    /**
     * Applies types 4, 5 and 6. first holds the state to restore, and second, the copy made after
     * the change, locates the live clip.
     */
    private boolean moveClip(Command cmd) {

        ClipCommand task = (ClipCommand)cmd;
        Clip newClip = task.first;
        Clip toClip = task.second;
        Clip oldClip = findOwnerClip(toClip);
        if (oldClip == null) {
            taskQueue.pop();
            return false;
        }
        switch ((int)newClip.clipType) {
            // Type 5 on a main clip swaps objects: the live clip is taken off the track and the
            // stored one inserted, with its saved transition filled back in after it. Other types
            // copy the fields into the live clip and keep its transition index.
            case 11:
            case 12:
                // transition between clips
                if (task.type == 5) {
                    ((EffectClip)oldClip).transitionIndex = -1L;
                    instance.selectClip(oldClip, false);
                    QditorApplication.cacheManager.insertClip(newClip, false, false);
                    placeClip(0, newClip);
                    Clip output = task.getOutput();
                    if (output != null) {
                        // The transition is moved past its own end plus 1 before fillGap. Example:
                        // start 4000 with duration 1000 becomes 5001.
                        output.startTime = output.startTime + output.duration + 1L;
                        if (!QditorApplication.cacheManager.fillGap(output, null)) {
                            EditorUtil.releaseClip(output);
                        }
                        else {
                            placeClip(1, output);
                        }
                    }
                    updateDuration();
                    QditorApplication.player.requestUpdate();
                    // From here on oldClip is the inserted clip, so the shared redraw below uses
                    // its view.
                    oldClip = newClip;
                    break;
                }
                // keep the transition index of the old clip
                switch ((int)newClip.clipType) {
                    case 11:
                        // The transition index is read before the copy and written back after it,
                        // so the live clip keeps its link into tracks[1].
                        int trans = (int)((FileMovieClip)oldClip).transitionIndex;
                        ((FileMovieClip)oldClip).copyFrom((FileMovieClip)newClip);
                        ((FileMovieClip)oldClip).transitionIndex = trans;
                        break;
                    case 12:
                        trans = (int)((FilePhotoClip)oldClip).transitionIndex;
                        ((FilePhotoClip)oldClip).copyPhotoFrom((FilePhotoClip)newClip);
                        ((FilePhotoClip)oldClip).transitionIndex = trans;
                        break;
                    default:
                        break;
                }
                break;
            case 21:
                ((TitleOpeningClip)oldClip).copyFrom((TitleOpeningClip)newClip);
                break;
            case 22:
                ((TitleEndingClip)oldClip).copyFrom((TitleEndingClip)newClip);
                break;
            case 31:
                ((TitleEffectBase)oldClip).copyFrom((TitleEffectBase)newClip);
                break;

            case 41:
            case 42:
            case 43:
            case 45:
                // Type 4 on an image clip swaps objects: the stored clip takes the live one's view
                // and its place on track 2, and the live one is released.
                if (task.type == 4) {
                    newClip.view = oldClip.view;
                    newClip.view.setEffect(newClip);
                    QditorApplication.cacheManager.tracks[2].removeClip(oldClip);
                    QditorApplication.cacheManager.tracks[2].addClip(newClip);
                    // The view is detached from oldClip before the release, since newClip now uses
                    // it.
                    oldClip.view = null;
                    EditorUtil.releaseClip(oldClip);
                    oldClip = newClip;
                    break;
                }
                switch ((int)newClip.clipType) {
                    case 41:
                        ((EmptyImageClip)oldClip).copyEmptyFrom((EmptyImageClip)newClip);
                        break;
                    case 42:
                        ((FrameImageClip)oldClip).copyFrameFrom((FrameImageClip)newClip);
                        break;
                    case 43:
                        ((AniImageClip)oldClip).copyAniFrom((AniImageClip)newClip);
                        break;
                    case 45:
                        ((FilterImageClip)oldClip).copyFilterFrom((FilterImageClip)newClip);
                        break;
                    default:
                        break;
                }

                break;

            case 51:
                ((TextBaseClip)oldClip).copyBaseClipFrom((TextBaseClip)newClip);
                break;
            case 52:
                ((TitleClipEffect)oldClip).copyFrom((TitleClipEffect)newClip);
                break;
            case 53:
                ((TextEffect)oldClip).copyFrom((TextEffect)newClip);
                break;
            case 54:
                ((TextBalloonClip)oldClip).copyFrom((TextBalloonClip)newClip);
                break;
            case 55:
                ((TextActionClip)oldClip).copyFrom((TextActionClip)newClip);
                break;
            case 61:
                FileBgmClip clip;
                long oldLen;
                // Same rule as in applyMultiMove for a music clip whose file changed.
                if (newClip.caption[0].equals(toClip.caption[0])) {
                    ((FileBgmClip)oldClip).copyFrom((FileBgmClip)newClip);
                }
                else {
                    clip = (FileBgmClip)oldClip;
                    ((FileBgmClip)oldClip).copyFrom((FileBgmClip)newClip);
                    oldLen = newClip.duration;
                    clip.background = false;
                    if (clip.caption[0].equals("None")) {
                        clip.fileExists = false;
                    }
                    else {
                        clip.refresh();
                    }
                    clip.duration = oldLen;
                }
                break;
            default:
                break;
        }
        // Every branch ends here, so oldClip must have a view; main clips also get their thumbnail
        // reloaded from the source path.
        oldClip.view.setLabel(oldClip.caption[0]);
        if (oldClip.clipType == 11L
                || oldClip.clipType == 12L) {
            oldClip.view.setThumbnail(BitmapUtils.loadBitmap(oldClip.sourcePath));
        }

        Message message = oldClip.view.handler.obtainMessage();
        message.what = 1;
        oldClip.view.handler.sendMessage(message);
        QditorApplication.cacheManager.layoutTracks();
        instance.refreshLayouts(5);
        return true;
    }

    // Trial limit: shows the trial dialog once two clips of the same effect type are on the track
    private boolean showTrialLimit(Clip clip) {
        // Counts the clips of the same type already on the track, not counting the one being
        // dropped. Example: two frame clips (42) on track 2 give max 2, so the dialog opens and
        // false refuses the drop. Types not listed keep max 0 and pass.
        int max = 0;
        String txt = "";
        switch ((int)clip.clipType) {
            case 42:
                max = countClipsByType(2, 42);
                txt = context.getResources().getString(R.string.msg_trial_effect_biankuang);
                break;
            case 43:
                max = countClipsByType(2, 43);
                txt = context.getResources().getString(R.string.msg_trial_effect_donghua);
                break;
            case 45:
                max = countClipsByType(2, 45);
                txt = context.getResources().getString(R.string.msg_trial_effect_filter);
                break;
            case 53:
                max = countClipsByType(3, 53);
                txt = context.getResources().getString(R.string.msg_trial_effect_biaojian);
                break;
            case 55:
                max = countClipsByType(3, 55);
                txt = context.getResources().getString(R.string.msg_trial_effect_tuhua);
                break;
            default:
                max = 0;
                break;
        }
        if (max >= 2) {
            TrialMessageDialog dlg = new TrialMessageDialog(context, txt, new PayActionListener(this));
            dlg.show();
        }
        else {
            return true;
        }
        return false;
    }

    // Count the clips in a certain track with certain type
    private int countClipsByType(int track, int clipType) {
        // Reads the cache manager's tracks, which loadTracks makes the same objects as tracks.
        int result = 0, len;
        Track trk = QditorApplication.cacheManager.tracks[track];
        len = trk.clips.size();
        for (int i = 0; i < len; ++i) {
            if (((Clip)trk.clips.get(i)).clipType == clipType) {
                result++;
            }
        }
        return result;
    }

    /**
     * Adds an opening title (type 21) at time 0, or any other title at the current total length,
     * replacing an existing title at the start or end of the main track. The replaced title's copy
     * is left in holePair[0] for undo, and its duration is carried over.
     */
    private Clip insertClipAtStart(Clip clip, long pos, Clip[] holePair) {
        Clip newClip = EditorUtil.cloneClip(clip, true, false);
        Clip effect;
        if (clip.clipType == 21L) {
            newClip.startTime = 0;
            if (newClip.duration == 0) {
                // A zero duration takes the project's title setting, in seconds, times 1000.
                newClip.duration = (long)(EditorUtil.project.settings.titleDuration * 1000.0F);
            }
            if (tracks[0].clips.size() > 0) {
                effect = (Clip)tracks[0].clips.get(0);
                if (effect.clipType == 21L) {
                    // replace the existing opening title, keeping its duration
                    holePair[0] = EditorUtil.cloneClip(effect, false, false);
                    newClip.duration = effect.duration;
                    tracks[0].removeClip(effect);
                    EditorUtil.releaseClip(effect);
                }
            }
        }
        else {
            // A title that is not an opening title starts where the timeline currently ends.
            newClip.startTime = QditorApplication.cacheManager.getTotalLength();
            if (newClip.duration == 0) {
                newClip.duration = (long)(EditorUtil.project.settings.titleDuration * 1000.0F);
            }
            if (tracks[0].clips.size() > 0) {
                effect = (Clip)tracks[0].clips.get(tracks[0].clips.size() - 1);
                if (effect.clipType == 22L) {
                    // replace the existing ending title, keeping its duration
                    holePair[0] = EditorUtil.cloneClip(effect, false, false);
                    newClip.duration = effect.duration;
                    tracks[0].removeClip(effect);
                    EditorUtil.releaseClip(effect);
                }
            }
        }
        // The title is added, the tracks laid out and the length updated before placeClip draws
        // and selects it.
        tracks[0].addClip(newClip);
        QditorApplication.cacheManager.layoutTracks();
        updateDuration();
        if (newClip != null) {
            placeClip(0, newClip);
        }
        return newClip;
    }

    /**
     * Inserts a main clip, movie or photo, at pos. insertClip may return another clip that needs a
     * fresh view; that view is built at row 0 in overlay mode and added as a child.
     */
    public Clip addEffect(Clip clip, long pos) {
        Clip newClip, resetClip = null;

        newClip = EditorUtil.cloneClip(clip, false, false);

        newClip.startTime = pos;
        if (newClip.duration == 0) {
            newClip.duration = (long)(EditorUtil.project.settings.effectDuration * 1000.0F);
        }
        newClip.view = new EffectView(context);
        resetClip = QditorApplication.cacheManager.insertClip(newClip, true, true);
        if (resetClip != null) {
            Rect area = getClipRect(resetClip, 0L);
            resetClip.view = new EffectView(context);
            resetClip.view.setLayoutParams(new AbsoluteLayout.LayoutParams(area.width(), area
                    .height(), area.left, area.top));

            resetClip.view.setMode(1); // overlay track
            resetClip.view.setEffect(resetClip);
            addView(resetClip.view);
        }
        updateDuration();
        placeClip(0, newClip);
        return newClip;
    }

    /**
     * Image effect clips are attached by the cache manager and drawn on track 2, with the effect
     * setting as the default length.
     */
    public Clip addOverlayClip(Clip clip, long pos) {

        Clip newClip;
        newClip = EditorUtil.cloneClip(clip, true, false);

        newClip.startTime = pos;
        if (newClip.duration == 0) {
            newClip.duration = (long)(EditorUtil.project.settings.effectDuration * 1000.0F);
        }
        QditorApplication.cacheManager.attachImage(newClip);
        updateDuration();
        placeClip(2, newClip);
        return newClip;
    }

    /**
     * Text clips are added to track 3, with the text setting as the default length.
     */
    public Clip addTextClip(Clip clip, long pos) {
        Clip newClip;
        newClip = EditorUtil.cloneClip(clip, true, false);

        newClip.startTime = pos;
        if (newClip.duration == 0) {
            newClip.duration = (long)(EditorUtil.project.settings.textDuration * 1000.0F);
        }
        QditorApplication.cacheManager.addTextItem(newClip);
        updateDuration();
        placeClip(3, newClip);
        return newClip;
    }

    /**
     * Audio clips go to track 4 and take the effect setting as their default length.
     */
    public Clip addSubtitleClip(Clip clip, long pos) {
        Clip newClip;
        newClip = EditorUtil.cloneClip(clip, false, false);

        newClip.startTime = pos;
        if (newClip.duration == 0) {
            newClip.duration = (long)(EditorUtil.project.settings.effectDuration * 1000.0F);
        }
        QditorApplication.cacheManager.addAudioItem(newClip);
        updateDuration();
        placeClip(4, newClip);
        return newClip;
    }

    /**
     * A transition goes into the gap between main clips through fillGap. On failure the clone is
     * released and null returned, which dropMedia treats as nothing added.
     */
    public Clip addTransition(Clip clip, long pos, Clip pair[]) {
        Clip newClip;
        newClip = EditorUtil.cloneClip(clip, true, false);
        newClip.startTime = pos;
        if (newClip.duration == 0) {
            newClip.duration = (long)(EditorUtil.project.settings.transitionDuration * 1000.0F);
        }

        newClip.view = new EffectView(context);
        if (!QditorApplication.cacheManager.fillGap(newClip, pair)) {
            EditorUtil.releaseClip(newClip);
            updateDuration();
            return null;
        }
        updateDuration();
        // The toast names the library clip's caption through the apply_new_trans_effect format.
        String strTips = String.format(context.getResources().
                getString(R.string.apply_new_trans_effect), clip.caption[0]);
        Toast toast = Toast.makeText(context, strTips, Toast.LENGTH_SHORT);
        toast.show();
        placeClip(1, newClip);
        return newClip;
    }

    /**
     * Handles a drop or tap of a library clip at pixel x. It returns -1 when a track limit refuses
     * the clip, and 0 otherwise, including trial refusals and types that add nothing.
     */
    public int dropMedia(Clip clip, int flags, int x, int y) {
        MediaConfig.logEvent("OnMediaDragDrop", "OnMediaDragDrop");
        // A trial refusal also stops playback if it is running.
        if (!showTrialLimit(clip)) {
            if (QditorApplication.player.isPlaying()) {
                QditorApplication.player.stop();
            }
            return 0;
        }
        if (clip.clipType == 11L || clip.clipType == 12L) {
            // Main clips are refused once the summed main-track duration is above 1200000; this
            // sum, like the audio one, is kept in an int.
            int total = 0;
            for (int i = 0; i < tracks[0].clips.size(); i++) {
                total = (int)(total + ((Clip)tracks[0].clips.get(i)).duration);
            }
            if (total > 1200000) {
                Toast.makeText(context, context.getResources().getString(R.string.msg_movie_timover),
                        Toast.LENGTH_LONG).show();
                return -1;
            }
        }
        // Frame, animation and filter clips, and text types 53 to 55, are refused when their track
        // already holds more than 30 clips, so these types stop adding once a track reaches 31.
        if ((clip.clipType == 43L || clip.clipType == 42L || clip.clipType == 45L)
                && tracks[2].clips.size() > 30) {
            Toast.makeText(context, context.getResources().getString(R.string.msg_imgeeffect_countover),
                    Toast.LENGTH_LONG).show();
            return -1;
        }
        if ((clip.clipType == 55L || clip.clipType == 54L || clip.clipType == 53L)
                && tracks[3].clips.size() > 30) {
            Toast.makeText(context, context.getResources().getString(R.string.msg_texteffect_countover),
                    Toast.LENGTH_LONG).show();
            return -1;
        }
        if (clip.clipType == 61L) {
            int total = 0;
            for (int i = 0; i < tracks[4].clips.size(); i++) {
                total = (int)(total + ((Clip)tracks[4].clips.get(i)).duration);
            }
            if (total > 1200000) {
                Toast.makeText(context, context.getResources().getString(R.string.msg_aoudio_timover),
                        Toast.LENGTH_LONG).show();
                return -1;
            }
        }
        Point point = new Point(x, y);
        // Image, text, title and audio clips start at the time of the visible area's left edge;
        // main clips and transitions start at the time of the drop x.
        long scrollTime = EditorUtil.pixelToTime(timelineScroll.getScrollX());
        QditorApplication.player.stop();
        // Filled only when a title replaces one already there. Otherwise it stays null, which
        // tells the undo entry the clip is new.
        Clip[] holePair = new Clip[1];
        Clip newClip;
        switch ((int)clip.clipType) {
            case 11:
            case 12: {
                newClip = addEffect(clip, EditorUtil.pixelToTime(point.x));
                // Seconds rounded down to one decimal. Example: 4567 gives 45.67 after the
                // scaling, 45 after the cast, then 4.5.
                float seconds = (int)(newClip.duration / 1000.0F * 10.0F) / 10.0F;
                String tip = String.valueOf(seconds)
                        + context.getResources().getString(R.string.sz_second);
                QditorMainActivity.instance.showTip(tip);
                break;
            }
            case 21:
            case 22:
                newClip = insertClipAtStart(clip, scrollTime, holePair);
                break;
            case 31:
                newClip = addTransition(clip, EditorUtil.pixelToTime(point.x), holePair);
                if (newClip != null) {
                    float seconds = (int)(newClip.duration / 1000.0F * 10.0F) / 10.0F;
                    String tip = newClip.caption[0] + String.valueOf(seconds)
                            + context.getResources().getString(R.string.sz_second);
                    QditorMainActivity.instance.showTip(tip);
                }
                break;
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
                newClip = addOverlayClip(clip, scrollTime);
                break;
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
                newClip = addTextClip(clip, scrollTime);
                break;
            case 61:
                newClip = addSubtitleClip(clip, scrollTime);
                break;
            default:
                newClip = null;
                break;
        }
        // Playback restarts on the cache manager after the edit; movie, photo and music drops also
        // request an update.
        QditorApplication.player.startPlayback(QditorApplication.cacheManager);
        if (newClip != null) {
            if (newClip.clipType == 61L || newClip.clipType == 11L || newClip.clipType == 12L) {
                QditorApplication.player.requestUpdate();
            }
            // the new clip lies below the clips already on its tracks
            if (newClip.clipType == 61L) {
                for (int i = 0; i < tracks[4].clips.size(); i++) {
                    ((Clip)tracks[4].clips.get(i)).layer++;
                }
            }
            else if (newClip.clipType > 40L && newClip.clipType < 60L) {
                for (int i = 0; i < tracks[2].clips.size(); i++) {
                    ((Clip)tracks[2].clips.get(i)).layer++;
                }
                for (int i = 0; i < tracks[3].clips.size(); i++) {
                    ((Clip)tracks[3].clips.get(i)).layer++;
                }
            }
            // The playhead jumps to the new clip's start, and the clip becomes selectedClip.
            EditorUtil.project.modified = true;
            long start = newClip.startTime;
            QditorApplication.player.seekTo((int)start, true);
            currentTime = start;
            selectedClip = newClip;
            // An opening title shifts the other tracks by its length through moveClipsAfter with
            // type 1. Example: with no earlier title, a 3000 title moves every clip 3000 later; a
            // replacing title keeps the old duration, so the shift is 0.
            if (newClip.clipType == 21L) {
                moveClipsAfter(holePair[0], EditorUtil.cloneClip(selectedClip, false, false), 1);
            }
            else {
                queueMove(holePair[0], EditorUtil.cloneClip(selectedClip, false, false), 1);
            }
        }
        else {
            // Nothing was added, so the player returns to the previous playhead.
            QditorApplication.player.seekTo((int)currentTime, false);
        }
        return 0;
    }

    /**
     * Called from both constructors. It draws the track dividers, resets the drag state, publishes
     * this control as instance, and binds tracks to the cache manager.
     */
    private void init() {
        setBackground(new DividerDrawable(getResources().getDisplayMetrics().density));

        currentTime = 0;
        dragMode = -1;
        dragState = 0;

        instance = this;
        handler = new TimelineHandler(this);

        taskQueue.clear();
        loadTracks();
    }

    /**
     * Drops the static references and all tracks and frees the history; tracks and taskQueue are
     * null afterwards, so the control cannot be used again.
     */
    public void release() {
        instance = null;
        timelineScroll = null;
        dragOffset = null;
        dragRect = null;
        selectedClip = null;
        focusedClip = null;
        for (int i = 0; i < 5; i++) {
            tracks[i] = null;
        }
        tracks = null;
        taskQueue.clearAndRelease();
        taskQueue = null;

    }

    /**
     * Binds to the cache manager's five Track objects by reference, so edits made through either
     * side are seen by both; selection and drag state are reset. It always returns true.
     */
    public boolean loadTracks() {
        tracks[0] = QditorApplication.cacheManager.tracks[0];
        tracks[1] = QditorApplication.cacheManager.tracks[1];
        tracks[2] = QditorApplication.cacheManager.tracks[2];
        tracks[3] = QditorApplication.cacheManager.tracks[3];
        tracks[4] = QditorApplication.cacheManager.tracks[4];
        selectedClip = focusedClip = null;
        dragState = 0;

        return true;
    }

    /**
     * Begins a drag at a pointer position on a clip. The view mode decides the row, and a touch
     * within 3 pixels of either edge grabs that edge. Example: on a panel from 100 to 200, x 102
     * gives dragState 2 with offset 2, and x 199 gives 3 with offset 1.
     */
    public void startDrag(Clip currentClip, Point currentPoint) {
        if (!QditorApplication.player.isActive()) {
            QditorApplication.player.startPlayback(QditorApplication.cacheManager);
        }
        dragState = 1;
        selectedClip = currentClip;

        // Mode 0 or 1 gives 1, 2 or 3 gives 2, and 4 gives 3; placeClip sets the mode to the track
        // number.
        dragMode = (currentClip.view.getMode() / 2 + 1);
        Rect curPanel = getClipRect(selectedClip, dragMode - 1);
        dragOffset.x = currentPoint.x - curPanel.left;
        dragOffset.y = currentPoint.y - curPanel.top;

        if (currentPoint.x >= curPanel.left && currentPoint.x <= curPanel.left + 3) {
            dragState = 2; // Dragging left
        }
        // The right-edge test runs second, so on a panel 6 pixels wide or less, a touch inside
        // both bands grabs the right edge.
        if (currentPoint.x >= curPanel.right - 3 && currentPoint.x <= curPanel.right) {
            dragState = 3; // Dragging right
            dragOffset.x = curPanel.right - currentPoint.x;
        }
        MediaConfig.logError("m_nDragPanel", String.valueOf(dragMode));
        MediaConfig.logError("m_nDragging", String.valueOf(dragState));

        // The starting rectangle is kept; endDrag commits only when the final one differs from the
        // clip's rectangle.
        dragRect = curPanel;

        MediaConfig.logError(
                "SelectedClipInfo",
                String.valueOf(dragRect.left) + "," + String.valueOf(dragRect.top) + ","
                        + String.valueOf(dragRect.right) + "," + String.valueOf(dragRect.bottom)
                        + ";");
    }

    /**
     * Ends a drag. If the final dragRect differs from the clip's rectangle, the clip's times are
     * updated from it and an undo entry is queued; the playhead then moves to the clip's start.
     */
    public void endDrag(int side, Point point) {
        if (dragState != 0) {
            QditorApplication.player.stop();
            if (selectedClip == null) {
                return;
            }
            if (!getClipRect(selectedClip, dragMode - 1).equals(dragRect)) {
                if (dragMode == 1) {
                    Clip oldCopy = EditorUtil.cloneClip(selectedClip, false, false);
                    // A whole drag of a main clip moves it to the time of the rectangle's left
                    // edge, clamped at 0, through resizeItem with its duration unchanged.
                    if (dragState == 1) {
                        long start = EditorUtil.pixelToTime(dragRect.left);
                        long duration = selectedClip.duration;
                        if (start < 0L) {
                            start = 0L;
                        }
                        // Index of the clip in the main track, or -1, stored with the undo entry
                        // as the place to return to.
                        int index = 0;
                        while (true) {
                            if (index >= tracks[0].clips.size()) {
                                index = -1;
                                break;
                            }
                            if (tracks[0].clips.get(index) == selectedClip) {
                                break;
                            }
                            index++;
                        }
                        QditorApplication.cacheManager.resizeItem(selectedClip, start, duration);
                        queueEdit(oldCopy, EditorUtil.cloneClip(selectedClip, false, false), null, 5, index, -1);
                    }
                    else {
                        // An edge drag makes the width the new duration, and for a movie the
                        // in-point moves with the left edge. Example: a left edge moved 50 pixels
                        // right moves playStartTime forward by pixelToTimeScaled(50), and
                        // playEndTime follows as start plus duration.
                        selectedClip.duration = EditorUtil.pixelToTimeScaled(dragRect.width(), false);
                        if (selectedClip.clipType == 11L) {
                            FileMovieClip movie = (FileMovieClip)selectedClip;
                            Rect rect = getClipRect(selectedClip, 0L);
                            movie.playStartTime += (long)EditorUtil.pixelToTimeScaled(dragRect.left - rect.left, false);
                            if (movie.playStartTime < 0L) {
                                movie.playStartTime = 0L;
                            }
                            movie.playEndTime = movie.playStartTime + movie.duration;
                        }
                        QditorApplication.cacheManager.layoutTracks();
                        // A change in an opening title's length moves the other tracks with it.
                        if (selectedClip.clipType == 21L) {
                            moveClipsAfter(oldCopy, EditorUtil.cloneClip(selectedClip, false, false), 6);
                        }
                        else {
                            queueMove(oldCopy, EditorUtil.cloneClip(selectedClip, false, false), 6);
                        }
                    }
                }
                else {
                    // On the other rows the new start comes from the end pointer x less 42 pixels,
                    // clamped at 0, not from dragRect.
                    long start = EditorUtil.pixelToTime(point.x - 42);
                    long clamped = start < 0L ? 0L : start;
                    Clip oldCopy = EditorUtil.cloneClip(selectedClip, false, false);
                    selectedClip.startTime = clamped;
                    // Only an edge grip moves the music's in-point, as on the main track; a whole
                    // clip moved keeps it.
                    if (selectedClip.clipType == 61L && dragState != 1) {
                        FileBgmClip bgm = (FileBgmClip)selectedClip;
                        Rect rect = getClipRect(selectedClip, 0L);
                        bgm.playStartTime += (long)EditorUtil.pixelToTime(dragRect.left - rect.left);
                        if (bgm.playStartTime < 0L) {
                            bgm.playStartTime = 0L;
                        }
                        bgm.playEndTime = bgm.playStartTime + bgm.duration;
                    }
                    // re-insert to keep the track ordered
                    if (dragMode == 2) {
                        if (selectedClip.view.getMode() == 2) {
                            tracks[2].removeClip(selectedClip);
                            tracks[2].addClip(selectedClip);
                        }
                        else {
                            tracks[3].removeClip(selectedClip);
                            tracks[3].addClip(selectedClip);
                        }
                    }
                    else if (dragMode == 3) {
                        tracks[4].removeClip(selectedClip);
                        tracks[4].addClip(selectedClip);
                    }
                    queueMove(oldCopy, EditorUtil.cloneClip(selectedClip, false, false), 6);
                }
                EditorUtil.project.modified = true;
            }
            dragState = 0;
            QditorApplication.player.requestUpdate();
            // Runs for every drag with dragState set, whether the clip changed or not.
            QditorApplication.player.seekTo((int)selectedClip.startTime, false);
            currentTime = selectedClip.startTime;
            updateDuration();
            seekTo(currentTime, 1);
        }
        // Leaves the control idle for the next startDrag.
        if (dragMode != -1) {
            dragMode = -1;
            dragState = 0;
        }
    }

    /**
     * Lays out every clip of the first count tracks at its getClipRect on row i / 2; every clip
     * there must have a view.
     */
    public void refreshLayouts(int count) {
        int idx;
        for (int i = 0; i < count; i++) {
            for (idx = 0; idx < tracks[i].clips.size(); idx++) {
                Clip clip = (Clip)tracks[i].clips.get(idx);
                Rect f = getClipRect(clip, i / 2);
                clip.view.setLayoutParams(new AbsoluteLayout.LayoutParams(f.width(), f.height(),
                        f.left, f.top));
            }
        }
    }

    // Lays out the clip's view on the given track and makes it the selected one
    public void placeClip(int track, Clip clip) {
        // The row is track / 2.
        Rect rect = getClipRect(clip, track / 2);
        if (clip.view == null) {
            clip.view = new EffectView(context);
        }
        // Clears the selected state of other views and posts each a redraw. The break leaves only
        // the inner loop, so at most one view per track is cleared, and every clip on the tracks
        // must have a view.
        for (int i = 0; i < 5; i++) {
            for (int idx = 0; idx < tracks[i].clips.size(); idx++) {
                Clip other = (Clip)tracks[i].clips.get(idx);
                if (other.view.getState() != EffectView.STATE_SELECTED) {
                    continue;
                }
                other.view.setState(EffectView.STATE_NORMAL);
                Message message = other.view.handler.obtainMessage();
                message.what = 1;
                other.view.handler.sendMessage(message);
                break;
            }
        }
        clip.view.setLayoutParams(new AbsoluteLayout.LayoutParams(rect.width(), rect.height(), rect.left, rect.top));
        clip.view.setMode(track);
        clip.view.setState(EffectView.STATE_SELECTED);
        clip.view.setEffect(clip);
        // On the main track, movies show a generated thumbnail and photos an image decoded from
        // their file; titles and clips on other tracks show their caption.
        if (track == 0) {
            if (clip.clipType == 11L) {
                Bitmap bitmap = ((FileMovieClip)clip).createThumbnailBitmap();
                clip.view.setThumbnail(bitmap);
            }
            else if (clip.clipType == 12L) {
                Bitmap bitmap = BitmapUtils.decodeScaledFile(clip.sourcePath, 150, 0);
                clip.view.setThumbnail(bitmap);
            }
            else {
                clip.view.setLabel(clip.caption[0]);
            }
        }
        else {
            clip.view.setLabel(clip.caption[0]);
        }
        // The what=2 message carries the clip to the control's handler.
        Message message = handler.obtainMessage();
        message.what = 2;
        message.obj = clip;
        handler.sendMessage(message);
    }

    /**
     * Adds the background music clip at the end of the audio track, with a zero-width view in mode
     * 4 and layer 0; trackIndex is its index before the add.
     */
    public void addBackgroundClip(Clip clip) {
        clip.view = new EffectView(QditorMainActivity.instance);
        clip.view.setLayoutParams(new AbsoluteLayout.LayoutParams(0, (int)MediaConfig.iconSizeLarge, 0, 0));
        clip.view.setMode(4);
        clip.view.setEffect(clip);
        clip.view.setLabel(clip.caption[0]);
        clip.layer = 0;
        Message message = handler.obtainMessage();
        message.what = 2;
        message.obj = clip;
        handler.sendMessage(message);
        clip.trackIndex = tracks[4].clips.size();
        tracks[4].clips.add(clip);
    }

    public void refreshTimeline() {
        refreshLayouts(5);
    }

    /**
     * Sends pointer moves to the rectangle rules of the dragged row; nothing happens when no drag
     * is active.
     */
    public void onDragUpdate(int n32DragBothSides, Point mousePoint) {
        if (dragState != 0) {
            if (dragMode == 1) {
                adjustDragRect(mousePoint);
            }
            else if (dragMode == 3) // audio track
            {
                adjustDragRectRight(mousePoint);
            }
            else {
                adjustDragRectSimple(mousePoint);
            }
        }
    }

    /**
     * Image and text rows. A whole drag keeps the width and stops the left edge at
     * -timeToPixel(0). A grip drag keeps at least minGap pixels and never makes the clip wider
     * than its source length. Example: right 500 and minGap 20 keep left at 480 or less.
     */
    public void adjustDragRectSimple(Point mousePoint) {
        Rect newRect = new Rect(dragRect);
        if (dragState == 1) { // Whole clip
            newRect.left = Math.max(mousePoint.x - dragOffset.x,
                    -EditorUtil.timeToPixel(0));
            newRect.right = newRect.left + dragRect.width();
        }
        else if (dragState == 2) {
            newRect.left = Math.min(mousePoint.x - dragOffset.x, newRect.right
                    - EditorUtil.project.settings.minGap);
            if (EditorUtil.timeToPixel((int)selectedClip.sourceLength) < newRect.width()) {
                newRect.left = newRect.right - EditorUtil.timeToPixel((int)selectedClip.sourceLength);
            }
        }
        else if (dragState == 3) {
            newRect.right = Math.max(mousePoint.x + dragOffset.x,
                    newRect.left + EditorUtil.project.settings.minGap);
            if (EditorUtil.timeToPixel((int)selectedClip.sourceLength) < newRect.width()) {
                newRect.right = newRect.left + EditorUtil.timeToPixel((int)selectedClip.sourceLength);
            }
        }
        if (newRect != dragRect) {
            dragRect = newRect;
        }
    }

    /**
     * Audio row. A grip keeps minGap plus the default length, and for music the left edge cannot
     * pass the point where the source begins, nor the right edge the point where it ends.
     */
    public void adjustDragRectRight(Point mousePoint) {
        Rect newRect = new Rect(dragRect);
        if (dragState == 1) { // Whole clip
            newRect.left = Math.max(mousePoint.x - dragOffset.x,
                    -EditorUtil.timeToPixel(0));
            newRect.right = newRect.left + dragRect.width();
        }
        else if (dragState == 2) {
            newRect.left = Math.min(mousePoint.x - dragOffset.x, newRect.right
                    - EditorUtil.project.settings.minGap
                    - EditorUtil.timeToPixel((int)selectedClip.defaultLength));
            if (selectedClip.clipType == 61L) {
                FileBgmClip clip = (FileBgmClip)selectedClip;
                Rect rtTotal = getClipRect(selectedClip, 0L);

                // Example: a rectangle left of 300, with playStartTime mapping to 100 pixels,
                // stops the left grip at 200.
                if (newRect.left < rtTotal.left - EditorUtil.timeToPixel((int)clip.playStartTime)) {
                    newRect.left = rtTotal.left - EditorUtil.timeToPixel((int)clip.playStartTime);
                }
            }
        }
        else if (dragState == 3) {
            newRect.right = Math.max(mousePoint.x + dragOffset.x, newRect.left
                    + EditorUtil.project.settings.minGap
                    + EditorUtil.timeToPixel((int)selectedClip.defaultLength));
            if (selectedClip.clipType == 61L) {
                EffectClip clip = (EffectClip)selectedClip;
                Rect rtTotal = getClipRect(selectedClip, 0L);
                if (newRect.right > rtTotal.left
                        + EditorUtil.timeToPixel((int)(clip.sourceLength - clip.playStartTime))) {
                    int left = rtTotal.left;
                    newRect.right = EditorUtil.timeToPixel((int)(clip.sourceLength - clip.playStartTime))
                            + left;
                }
            }
        }
        if (newRect != dragRect) {
            dragRect = newRect;
        }
    }

    /**
     * Main row rules: a whole drag snaps to a clip under the pointer, and grips are bounded by
     * minGap plus the default length and by the source.
     */
    public void adjustDragRect(Point mousePoint) {
        int cnt = 0;
        Rect newRect = new Rect(dragRect);
        if (dragState == 1) { // Whole clip dragging
            // snap to the last main clip under the pointer
            Clip found = null;
            cnt = 0;
            // After the loop, found is the last clip whose rectangle contains the pointer, or
            // null, because a miss carries the previous found forward.
            while (cnt < tracks[0].clips.size()) {
                Clip clip = (Clip)tracks[0].clips.get(cnt);
                Rect panel2 = getClipRect(clip, 0L);
                if (!panel2.contains(mousePoint.x, mousePoint.y)) {
                    clip = found;
                }
                cnt++;
                found = clip;
            }
            if (found != null) {
                Rect panel3 = getClipRect(found, 0L);
                // A pointer in the left half snaps the drag's left edge to the clip's left edge,
                // otherwise to its right edge, keeping the width. Example: a clip from 100 to 300
                // with the pointer at 150 moves left to 100.
                if (mousePoint.x < panel3.left + (panel3.width() / 2)) {
                    newRect.right += panel3.left - newRect.left;
                    newRect.left = panel3.left;
                }
                else {
                    newRect.right += panel3.right - newRect.left;
                    newRect.left = panel3.right;
                }
            }
        }
        else if (dragState == 2) {
            // fix the minimal length change
            newRect.left = Math.min(mousePoint.x - dragOffset.x, newRect.right
                    - EditorUtil.project.settings.minGap
                    - EditorUtil.timeToPixel((int)selectedClip.defaultLength));
            if (selectedClip.clipType == 11L) {
                FileMovieClip clip = (FileMovieClip)selectedClip;
                Rect rtTotal = getClipRect(selectedClip, 0L);
                // A movie's left grip stops where its source starts: the current left less its
                // in-point in pixels.
                if (newRect.left < rtTotal.left - EditorUtil.timeToPixel((int)clip.playStartTime)) {
                    newRect.left = rtTotal.left - EditorUtil.timeToPixel((int)clip.playStartTime);
                }
            }
            else {
                // Other main clips are held to their source length, measured from the fixed right
                // edge.
                if (EditorUtil.timeToPixel((int)selectedClip.sourceLength) < newRect.width()) {
                    newRect.left = newRect.right
                            - EditorUtil.timeToPixel((int)selectedClip.sourceLength);
                }
            }
        }

        else if (dragState == 3) {
            newRect.right = Math.max(mousePoint.x + dragOffset.x, newRect.left
                    + EditorUtil.project.settings.minGap
                    + EditorUtil.timeToPixel((int)selectedClip.defaultLength));
            if (selectedClip.clipType == 11L) {
                FileMovieClip clip = (FileMovieClip)selectedClip;
                Rect rtTotal = getClipRect(selectedClip, 0L);
                // A movie's right grip stops where the rest of its source after the in-point ends.
                if (newRect.right > rtTotal.left
                        + EditorUtil.timeToPixel((int)(clip.sourceLength - clip.playStartTime))) {
                    int left = rtTotal.left;
                    newRect.right = EditorUtil.timeToPixel((int)(clip.sourceLength - clip.playStartTime))
                            + left;
                }
            }
            else {
                if (EditorUtil.timeToPixel((int)selectedClip.sourceLength) < newRect.width()) {
                    newRect.right = newRect.left
                            + EditorUtil.timeToPixel((int)selectedClip.sourceLength);
                }
            }
        }
        if (newRect == dragRect) {
            return;
        }
        dragRect = newRect;
    }

    /**
     * Stores the timeline length and makes it the control's minimum width, so an empty or short
     * project can still be scrolled and dropped on.
     */
    public void setPendingTime(long time) {
        pendingTime = time;
        setMinimumWidth(EditorUtil.timeToPixel((int) time));
    }

    /**
     * Clears the selected state of every view under each track's lock, turns off keep-screen-on
     * and posts a redraw.
     */
    public void pauseAll() {
        for (int i = 0; i < 5; i++) {
            synchronized (TimelineManager.trackLocks[i]) {
                for (int idx = 0; idx < tracks[i].clips.size(); idx++) {
                    Clip cache = (Clip)tracks[i].clips.get(idx);
                    if (cache.view.getState() == EffectView.STATE_SELECTED) {
                        cache.view.setState(EffectView.STATE_NORMAL);
                        cache.view.setKeepScreenOn(false);

                        Message message = cache.view.handler.obtainMessage();
                        message.what = 1;
                        cache.view.handler.sendMessage(message);
                    }
                }
            }
        }
    }

    /**
     * Returns the pixel rectangle of a clip on a row (0 main, 1 image and text, 2 audio); a null
     * clip gives an empty rectangle. A main clip is narrowed by transitions: its own transition
     * pushes the start right and shortens it, and the next clip's transition shortens its end.
     * Example: start 10000, duration 5000, own transition 1000 and next 500 give times 11000 to
     * 14500.
     */
    public Rect getClipRect(Clip clip, long index) {
        if (clip == null) {
            return new Rect(0, 0, 0, 0);
        }

        if (index == 0 && instance.tracks[0].clips.size() > 0
                && (clip.clipType == 11L || clip.clipType == 12L)) {
            // main clips are shortened by the transitions around them
            int i;
            // Stops before the last clip because each step reads the next one; the last clip is
            // handled after the loop with only its own transition.
            for (i = 0; i < instance.tracks[0].clips.size() - 1; i++) {
                if (instance.tracks[0].clips.get(i) == clip) {
                    EffectClip current = (EffectClip)instance.tracks[0].clips.get(i);
                    EffectClip next = (EffectClip)instance.tracks[0].clips.get(i + 1);
                    int width = (int)current.duration;
                    int start = (int)current.startTime;
                    if (current.transitionIndex != -1L) {
                        TitleEffectBase trans = (TitleEffectBase)instance.tracks[1].clips
                                .get((int)current.transitionIndex);
                        width = (int)(width - trans.duration);
                        start = (int)(start + trans.duration);
                    }
                    if (next.transitionIndex != -1L) {
                        width = (int)(width - ((TitleEffectBase)instance.tracks[1].clips
                                .get((int)next.transitionIndex)).duration);
                    }
                    if (width < 0) {
                        width = 0;
                    }
                    Rect rt = new Rect(EditorUtil.timeToPixel(start),
                            (int)EditorUtil.getTrackOffset((int)index),
                            EditorUtil.timeToPixel(width + start),
                            (int)EditorUtil.getTrackEnd((int)index));
                    // Main clips are kept at least iconSizeSmall pixels wide.
                    if (rt.right - rt.left < MediaConfig.iconSizeSmall) {
                        rt.right = rt.left + (int)MediaConfig.iconSizeSmall;
                    }
                    return rt;
                }
            }
            if (instance.tracks[0].clips.get(i) == clip) {
                EffectClip current = (EffectClip)instance.tracks[0].clips.get(i);
                int width = (int)current.duration;
                int start = (int)current.startTime;
                if (current.transitionIndex != -1L) {
                    TitleEffectBase trans = (TitleEffectBase)instance.tracks[1].clips
                            .get((int)current.transitionIndex);
                    width = (int)(width - trans.duration);
                    start = (int)(trans.duration + start);
                }
                if (width < 0) {
                    width = 0;
                }
                Rect rt = new Rect(EditorUtil.timeToPixel(start),
                        (int)EditorUtil.getTrackOffset((int)index), EditorUtil.timeToPixel(start + width),
                        (int)EditorUtil.getTrackEnd((int)index));
                if (rt.right - rt.left < MediaConfig.iconSizeSmall) {
                    rt.right = rt.left + (int)MediaConfig.iconSizeSmall;
                }
                return rt;
            }
        }
        // Other clips, and main clips not found on the main track, span start to start plus
        // duration.
        Rect rt = new Rect(EditorUtil.timeToPixel((int)clip.startTime), (int)EditorUtil
                .getTrackOffset((int)index), EditorUtil.timeToPixel((int)(clip.startTime + clip.duration)),
                (int)EditorUtil.getTrackEnd((int)index));
        // A transition shows at a fixed icon width, or with no width when its duration is 0, as a
        // detached transition has.
        if (clip.clipType == 31L) {
            if (clip.duration != 0) {
                rt.right = rt.left + (int)MediaConfig.iconSizeMedium;
            }
            else {
                rt.right = rt.left;
            }
        }
        else {
            if (index == 0) {
                if (rt.right - rt.left < MediaConfig.iconSizeSmall) {
                    rt.right = rt.left + (int)MediaConfig.iconSizeSmall;
                }
            }
        }
        return rt;
    }

    /**
     * Makes clip the selected one and removes it through deselectClip; delete is passed on to
     * removeClip for main clips.
     */
    public void selectClip(Clip clip, boolean delete) {
        selectedClip = clip;
        deselectClip(delete);
    }

    /**
     * Removes selectedClip from its track, then restarts playback and seeks to where the clip
     * began; nothing happens when no clip is selected.
     */
    public void deselectClip(boolean delete) {
        if (selectedClip == null) {
            return;
        }
        QditorApplication.player.stop();
        if (selectedClip == focusedClip) {
            focusedClip = null;
        }
        // The clip type picks the track: 11, 12, 21 and 22 the main clips, 31 through
        // detachTransition (it keeps its slot in tracks[1], which the main clips index, with
        // duration 0), 40 to 49 track 2, 50 to 59 track 3, and all others track 4.
        long clipType = selectedClip.clipType;
        if (clipType == 12L || clipType == 11L
                || clipType == 22L
                || clipType == 21L) {
            QditorApplication.cacheManager.removeClip(selectedClip, true, delete);
        }
        else if (clipType == 31L) {
            QditorApplication.cacheManager.detachTransition(selectedClip, true, false);
        }
        else if (clipType >= 40L && clipType < 50L) {
            QditorApplication.cacheManager.tracks[2].removeClip(selectedClip);
        }
        else if (clipType >= 50L && clipType < 60L) {
            QditorApplication.cacheManager.tracks[3].removeClip(selectedClip);
        }
        else {
            QditorApplication.cacheManager.tracks[4].removeClip(selectedClip);
        }
        long time = selectedClip.startTime;
        QditorApplication.player.startPlayback(QditorApplication.cacheManager);
        QditorApplication.player.requestUpdate();
        QditorApplication.player.seekTo((int)time, false);
        // Transitions are not released, since their slot stays in tracks[1].
        if (clipType != 31L) {
            EditorUtil.releaseClip(selectedClip);
        }
        selectedClip = null;
        currentTime = time;
        updateDuration();
        seekTo(currentTime, 1);
        EditorUtil.project.modified = true;
    }

    /**
     * Returns the selected clip whose row strictly spans the given y, or null.
     */
    public Clip getClipAtY(int clipWorkLine) {
        for (int i = 0; i < 5; i++) {
            synchronized (TimelineManager.trackLocks[i]) {
                for (int idx = 0; idx < tracks[i].clips.size(); idx++) {
                    if (((Clip)tracks[i].clips.get(idx)).view.getState() == EffectView.STATE_SELECTED) {
                        Rect panel = getClipRect((Clip)tracks[i].clips.get(idx), i / 2);
                        if (panel.top < clipWorkLine && panel.bottom > clipWorkLine) {
                            return (Clip)tracks[i].clips.get(idx);
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the first clip with a selected view, in track order and then list order.
     */
    public Clip getSelectedClip() {
        for (int i = 0; i < 5; i++) {
            synchronized (TimelineManager.trackLocks[i]) {
                for (int idx = 0; idx < tracks[i].clips.size(); idx++) {
                    Clip clip = (Clip)tracks[i].clips.get(idx);
                    if (clip.view.getState() == EffectView.STATE_SELECTED) {
                        return clip;
                    }
                }
            }
        }
        return null;
    }

    /**
     * The length is the furthest clip end plus 200000, never below 370000. Example: an end of
     * 500000 gives 700000, and an end of 100000 gives 370000.
     */
    public void updateDuration() {
        setPendingTime(Math.max(370000L, QditorApplication.cacheManager.getMaxEnd() + 200000L));
    }

    /**
     * Releases every transition and main clip, each list under its track's lock, clears any
     * selection pointing at them, then rewinds to 0.
     */
    public void clearMainTracks() {
        QditorApplication.player.stop();
        synchronized (TimelineManager.trackLocks[1]) {
            // Each clip is unlinked from focus and selection before it is released, so neither
            // field is left pointing at a released clip.
            for (int i = tracks[1].clips.size() - 1; i >= 0; i--) {
                Clip clip = (Clip)tracks[1].clips.get(i);

                if (focusedClip == clip) {
                    focusedClip = null;
                }

                if (selectedClip == clip) {
                    selectedClip = null;
                }

                EditorUtil.releaseClip(clip);
            }
            tracks[1].clips.clear();
        }
        synchronized (TimelineManager.trackLocks[0]) {
            for (int i = tracks[0].clips.size() - 1; i >= 0; i--) {
                Clip clip = (Clip)tracks[0].clips.get(i);

                if (focusedClip == clip) {
                    focusedClip = null;
                }

                if (selectedClip == clip) {
                    selectedClip = null;
                }

                EditorUtil.releaseClip(clip);
            }
            tracks[0].clips.clear();
        }
        QditorApplication.player.startPlayback(QditorApplication.cacheManager);
        QditorApplication.player.requestUpdate();
        QditorApplication.player.seekTo(0, false);

        currentTime = 0;
        updateDuration();
        seekTo(currentTime, 1);
        EditorUtil.project.modified = true;
    }

    public void clearOverlayTrack() {
        QditorApplication.player.stop();
        synchronized (TimelineManager.trackLocks[1]) {
            // Removing by index from the end keeps the indexes still to visit valid.
            for (int i = tracks[1].clips.size() - 1; i >= 0; i--) {
                Clip clip = (Clip)tracks[1].clips.get(i);

                if (focusedClip == clip) {
                    focusedClip = null;
                }

                if (selectedClip == clip) {
                    selectedClip = null;
                }

                tracks[1].clips.remove(i);
                EditorUtil.releaseClip(clip);
            }
        }
        QditorApplication.player.startPlayback(QditorApplication.cacheManager);
        QditorApplication.player.requestUpdate();
        QditorApplication.player.seekTo(0, false);

        currentTime = 0;
        updateDuration();
        seekTo(currentTime, 1);
        EditorUtil.project.modified = true;
    }

    public void clearEffectTrack() {
        QditorApplication.player.stop();
        synchronized (TimelineManager.trackLocks[2]) {
            for (int i = tracks[2].clips.size() - 1; i >= 0; i--) {
                Clip clip = (Clip)tracks[2].clips.get(i);

                if (focusedClip == clip) {
                    focusedClip = null;
                }

                if (selectedClip == clip) {
                    selectedClip = null;
                }

                tracks[2].clips.remove(i);
                EditorUtil.releaseClip(clip);
            }
        }
        QditorApplication.player.startPlayback(QditorApplication.cacheManager);
        QditorApplication.player.requestUpdate();
        QditorApplication.player.seekTo(0, false);

        currentTime = 0;
        updateDuration();
        seekTo(currentTime, 1);
        EditorUtil.project.modified = true;
    }

    public void clearTextTrack() {
        QditorApplication.player.stop();
        synchronized (TimelineManager.trackLocks[3]) {
            for (int i = tracks[3].clips.size() - 1; i >= 0; i--) {
                Clip clip = (Clip)tracks[3].clips.get(i);

                if (focusedClip == clip) {
                    focusedClip = null;
                }

                if (selectedClip == clip) {
                    selectedClip = null;
                }

                tracks[3].clips.remove(i);
                EditorUtil.releaseClip(clip);
            }
        }
        QditorApplication.player.startPlayback(QditorApplication.cacheManager);
        QditorApplication.player.requestUpdate();
        QditorApplication.player.seekTo(0, false);

        currentTime = 0;
        updateDuration();
        seekTo(currentTime, 1);
        EditorUtil.project.modified = true;
    }

    public void clearAudioTrack() {
        QditorApplication.player.stop();
        synchronized (TimelineManager.trackLocks[4]) {
            for (int i = tracks[4].clips.size() - 1; i >= 0; i--) {
                Clip clip = (Clip)tracks[4].clips.get(i);

                if (focusedClip == clip) {
                    focusedClip = null;
                }

                if (selectedClip == clip) {
                    selectedClip = null;
                }
                // the background clip is kept and reset to "None"
                if (((FileBgmClip)clip).isBackground()) {
                    FileBgmClip bgm = (FileBgmClip)clip;
                    bgm.clearPending();
                    // Besides the decoder being reset and the thumbnail freed, the path, caption,
                    // fileExists flag and duration are reset so the clip shows as "None".
                    bgm.decoder.reset();
                    bgm.releaseThumbnail();
                    bgm.sourcePath = MediaFiles.effectsAssetsPath + "/"
                            + "BackgroundMusic" + "/" + "None";
                    bgm.caption[0] = "None";
                    bgm.fileExists = false;
                    bgm.duration = 0;
                    bgm.view.setLabel(bgm.caption[0]);
                }
                else { // remove directly
                    tracks[4].clips.remove(i);
                    EditorUtil.releaseClip(clip);
                }
            }
        }
        QditorApplication.player.startPlayback(QditorApplication.cacheManager);
        QditorApplication.player.requestUpdate();
        QditorApplication.player.seekTo(0, false);

        currentTime = 0;
        updateDuration();
        seekTo(currentTime, 1);
        EditorUtil.project.modified = true;
    }

    // Runs queued commands until one succeeds; a failing command has already popped itself
    public void processQueue() {
        // A nested call made while a command runs returns at once.
        if (processing) {
            return;
        }
        processing = true;
        boolean done;
        do {
            if (taskQueue.isEmpty()) {
                processing = false;
                return;
            }
            // The head is peeked, not popped. A handler that fails pops it itself, and a success
            // is popped after the loop, so at most one command succeeds per call.
            Command task = taskQueue.peek();
            switch (task.type) {
                case 1:
                    done = applyEdit(task);
                    break;
                case 2:
                    done = updateClip(task);
                    break;
                case 3:
                    done = commitBatch(task);
                    break;
                case 4:
                case 5:
                case 6:
                    done = moveClip(task);
                    break;
                case 7:
                    done = applyMultiMove(task);
                    break;
                default:
                    // Unknown types count as done and are popped without effect.
                    done = true;
                    break;
            }
        } while (!done);
        taskQueue.pop();
        dirty = true;
        // Seeks to the player's own time so the shown frame reflects the applied command.
        QditorApplication.player.seekTo((int)QditorApplication.player.getPlayTime());
        processing = false;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int vh = getHeight();

        // iconSizeMax holds the last height seen, so the sizes are recomputed only when the height
        // changes. Example: a height of 90 gives large 30, small 36 and medium 27.
        if (vh != MediaConfig.iconSizeMax) {
            MediaConfig.iconSizeLarge = vh / 3.0f;
            MediaConfig.iconSizeMax = vh;
            MediaConfig.iconSizeSmall = MediaConfig.iconSizeLarge * 6.0f / 5.0f;
            MediaConfig.iconSizeMedium = vh / 3.0f - 3.0f;
            // Every clip is laid out again with the new sizes.
            refreshLayouts(5);
        }
    }

}
