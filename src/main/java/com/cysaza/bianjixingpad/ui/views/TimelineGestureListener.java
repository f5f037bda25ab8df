/*
 * Handles touches on one timeline clip view (an EffectView). A single tap turns the x offset
 * inside the clip into a time and passes it to onDragEnd. A long press starts a drag of the clip,
 * with a bitmap snapshot as the drag shadow, and sets trackCount to 4 and MODE_AUDIO to 1. A
 * double tap opens a settings dialog or activity chosen by the view's mode and clip type. Each of
 * these three handlers first calls startPlayback when the player is not on the main timeline.
 */
package com.cysaza.bianjixingpad.ui.views;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.cysaza.bianjixingpad.QditorApplication;
import com.cysaza.bianjixingpad.core.BitmapUtils;
import com.cysaza.bianjixingpad.core.EditorUtil;
import com.cysaza.bianjixingpad.core.MediaConfig;
import com.cysaza.bianjixingpad.effect.clip.FileBgmClip;
import com.cysaza.bianjixingpad.ui.activities.DisplaySettingActivity;
import com.cysaza.bianjixingpad.ui.dialogs.BgMusicDialog2;
import com.cysaza.bianjixingpad.ui.dialogs.ImageSettingDialog;
import com.cysaza.bianjixingpad.ui.dialogs.TextSettingDialog;
import com.cysaza.bianjixingpad.ui.dialogs.TransitionSettingDialog;
import com.cysaza.bianjixingpad.ui.dialogs.VideoSettingDialog;

final class TimelineGestureListener extends GestureDetector.SimpleOnGestureListener {

    final EffectView timeline;

    TimelineGestureListener(EffectView timeline) {
        this.timeline = timeline;
    }

    @Override
    public boolean onDown(MotionEvent e) {
		return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        QditorApplication.player.lock();

        if (!QditorApplication.player.isMainTimeline()) {
            QditorApplication.player.startPlayback(QditorApplication.cacheManager);            
        }

        // No drag starts for mode 1, for clip types 21 and 22, or for a background FileBgmClip of
        // type 61. None starts while MODE_AUDIO is already 1, which stays set until
        // TimelineDragListener puts it back to 2.
        if (timeline.mode != 1
                && timeline.effect.clipType != 21
                && timeline.effect.clipType != 22 && EffectView.MODE_AUDIO != 1
                && !(timeline.effect.clipType == 61 && ((FileBgmClip) timeline.effect)
                        .isBackground())) {
            EffectView.MODE_AUDIO = 1;
            // The clip's rect is looked up in row mode/2, and the touch offset is added to it. A
            // touch 30 px into a clip whose rect starts at x 400 gives x 430.
            Rect bounding = CTimelineCtrl.instance.getClipRect(timeline.effect, timeline.mode / 2);
            Point touch = new Point(bounding.left + (int)e.getX(), bounding.top + (int)e.getY());
            timeline.onDragEnd(0, false);
            CTimelineCtrl.instance.startDrag(timeline.effect, touch);
            
            // The old snapshot is recycled, then a new ARGB_8888 bitmap the size of the clip rect
            // gets the view's content. If creation returns null, the shadow bitmap is null too.
            BitmapUtils.recycleBitmap(timeline.cachedBitmap);            
            timeline.cachedBitmap = null;
            timeline.cachedBitmap = BitmapUtils.createArgbBitmap(bounding.width(), bounding.height(), Bitmap.Config.ARGB_8888);
            if (timeline.cachedBitmap != null) {
                Canvas canvas = new Canvas(timeline.cachedBitmap);
                timeline.drawContent(canvas);
            }
            
            EffectView.dragShadowBitmap = timeline.cachedBitmap;
            // A trackCount of 4 marks this as a move of an existing clip. TimelineDragListener
            // tracks it with onDragUpdate and endDrag, and PlayerDragListener ignores drops
            // that are not 2.
            CTimelineCtrl.trackCount = 4;
            // The drag carries the view's tag as plain text, which passes the text/plain check in
            // both drag listeners. The Clip itself travels as the local state.
            ClipData.Item item = new ClipData.Item((CharSequence) timeline.getTag());
            String[] clipDescription = {
                ClipDescription.MIMETYPE_TEXT_PLAIN
            };
            ClipData dragData = new ClipData((CharSequence) timeline.getTag(), clipDescription, item);
            DragShadow shadow = new DragShadow(timeline, bounding, (int)e.getX());
            timeline.startDrag(dragData, shadow, timeline.effect, 0);
        } else {
            // No drag starts, so the lock is not held; TimelineDragListener releases it when a
            // drag ends.
            QditorApplication.player.unlock();
        }
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if (!QditorApplication.player.isMainTimeline()) {
            QditorApplication.player.startPlayback(QditorApplication.cacheManager);            
        }
        
        int x = (int)e.getX();
        // The rect row is the view mode / 2, as for the long press: main clips 0, effects and
        // text 1, audio 2.
        int type = timeline.mode / 2;
        Rect r = CTimelineCtrl.instance.getClipRect(timeline.effect, type);
        // The tap's share of the clip width scales the clip's duration. For example, startTime
        // 1000, duration 4000, width 200 and x 50 give 1000 + 4000*50/200 = 2000, and x 0 gives
        // startTime.
        int time = (int) (timeline.effect.startTime + (timeline.effect.duration * x / r.width()));
        timeline.onDragEnd(time, true);
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        QditorApplication.player.lock();
        if (!QditorApplication.player.isMainTimeline()) {
            QditorApplication.player.startPlayback(QditorApplication.cacheManager);            
        }
        
        timeline.onDragEnd(0, false);
        // In mode 0, type 11 opens video settings, type 12 opens DisplaySettingActivity, and any
        // other type opens the text dialog with its flag set to true.
        if (timeline.mode == 0) {
            if (timeline.effect.clipType == 11) {
                VideoSettingDialog dialog = new VideoSettingDialog(timeline.getContext());
                dialog.setEffect(timeline.effect);
                dialog.show();
            } else if (timeline.effect.clipType == 12) {
                QditorApplication.player.lock();
                Intent intent = new Intent(timeline.getContext(), DisplaySettingActivity.class);
                timeline.getContext().startActivity(intent);
            } else {
                TextSettingDialog dialog = new TextSettingDialog(timeline.getContext(), true);
                dialog.bindEffect(timeline.effect);
                dialog.setRecycleVisible(true);
                dialog.show();
            }
        } else if (timeline.mode == 4) {
            // Mode 4 clips are cast to FileBgmClip. A background clip gets the music dialog, any
            // other the video settings dialog.
            if (((FileBgmClip) timeline.effect).isBackground()) {
                BgMusicDialog2 dialog = new BgMusicDialog2(timeline.getContext());
                dialog.bindEffect(timeline.effect);
                dialog.show();
            } else {
                VideoSettingDialog dialog = new VideoSettingDialog(timeline.getContext());
                dialog.setEffect(timeline.effect);
                dialog.show();
            }
        } else if (EditorUtil.initialized) {
            MediaConfig.logError("TimeLineClip", "Util.g_bDlgOpen is false");
        } else if (timeline.mode == 1) {
            TransitionSettingDialog dialog = new TransitionSettingDialog(timeline.getContext());
            dialog.bindEffect(timeline.effect);
            dialog.show();
            EditorUtil.initialized = true;
        } else if (timeline.mode == 2) {
            ImageSettingDialog dialog = new ImageSettingDialog(timeline.getContext());
            dialog.setEffect(timeline.effect);
            dialog.show();
            EditorUtil.initialized = true;
        } else if (timeline.mode == 3) {
            TextSettingDialog dialog = new TextSettingDialog(timeline.getContext(), false);
            dialog.bindEffect(timeline.effect);
            dialog.setRecycleVisible(true);
            dialog.show();
            EditorUtil.initialized = true;
        }
        // The lock only guards the switch to the settings screen, as in PlayerGestureListener; the
        // dialog is modal.
        QditorApplication.player.unlock();

        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return true;
    }
    
}
