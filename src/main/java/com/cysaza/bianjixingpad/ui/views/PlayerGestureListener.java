/*
 * Turns taps and presses on the player screen into edit-mode changes for the current effect. The
 * mode lives in playerEditState when the player shows the main timeline and in clipEditState
 * otherwise. From STATE_NONE, a long press or single tap enters MODE_CLIP and shows the effect; on
 * the main timeline it also keeps a clone of the effect in editingClip. Another single tap leaves
 * the mode, commits any typed text and, on the main timeline, queues a move from that clone. A
 * double tap opens the edit box with the soft keyboard.
 */
package com.cysaza.bianjixingpad.ui.views;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.cysaza.bianjixingpad.QditorActivity;
import com.cysaza.bianjixingpad.QditorApplication;
import com.cysaza.bianjixingpad.core.EditorUtil;
import com.cysaza.bianjixingpad.core.MediaConfig;

final class PlayerGestureListener extends GestureDetector.SimpleOnGestureListener {

    final CPlayerScreen screen;

    PlayerGestureListener(CPlayerScreen screen) {
        this.screen = screen;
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
        // The main timeline keeps its state in playerEditState and any other timeline in
        // clipEditState. Every handler here picks the field the same way.
        int editState = QditorApplication.player.isMainTimeline()
                ? screen.playerEditState : screen.clipEditState;
        // Effects of clip types 21 and 22 never enter clip mode. A null clipEffect does not block
        // entry, and the player is still locked around the state change.
        if (editState == CPlayerScreen.STATE_NONE && (QditorActivity.clipEffect == null || (QditorActivity.clipEffect.clipType != 21 && QditorActivity.clipEffect.clipType != 22))) {
            // The edit snapshot and the changed flag are cleared when editing begins.
            screen.editingClip = null;
            screen.changed = false;
            QditorApplication.player.lock();
            if (QditorApplication.player.isMainTimeline()) {
                screen.playerEditState = CPlayerScreen.MODE_CLIP;
                screen.changed = false;
                if (QditorActivity.clipEffect != null) {
                    QditorActivity.clipEffect.setVisible(true);
                    // This clone is taken before any change. onSingleTapConfirmed later passes it
                    // to queueMove as the starting image of the move.
                    screen.editingClip = EditorUtil.cloneClip(QditorActivity.clipEffect, false, false);
                }
            } else {
                // No snapshot is kept on a secondary timeline; leaving edit mode there goes
                // through saveIfChanged.
                screen.clipEditState = CPlayerScreen.MODE_CLIP;
                if (QditorActivity.secondaryEffect != null) {
                    QditorActivity.secondaryEffect.setVisible(true);
                }
            }
            QditorApplication.player.unlock();
        }
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distX, float distY) {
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
        int editState = QditorApplication.player.isMainTimeline()
                ? screen.playerEditState : screen.clipEditState;
        if (editState == CPlayerScreen.STATE_NONE) {
            // The entry path matches onLongPress, but here editingClip and changed are cleared
            // even when the clip type then blocks entry.
            screen.editingClip = null;
            screen.changed = false;
            if (QditorActivity.clipEffect == null || (QditorActivity.clipEffect.clipType != 21 && QditorActivity.clipEffect.clipType != 22)) {
                QditorApplication.player.lock();
                if (QditorApplication.player.isMainTimeline()) {
                    screen.playerEditState = CPlayerScreen.MODE_CLIP;
                    screen.changed = false;
                    if (QditorActivity.clipEffect != null) {
                        QditorActivity.clipEffect.setVisible(true);
                        screen.editingClip = EditorUtil.cloneClip(QditorActivity.clipEffect, false, false);
                    }
                } else {
                    screen.clipEditState = CPlayerScreen.MODE_CLIP;
                    if (QditorActivity.secondaryEffect != null) {
                        QditorActivity.secondaryEffect.setVisible(true);
                    }
                }
                QditorApplication.player.unlock();
            }
        } else {
            // Text typed in the edit box is committed first; after that, STATE_EDITING ends
            // through the same path as MODE_CLIP.
            if (editState == CPlayerScreen.STATE_EDITING) {
                screen.commitEditText();
            }
            if (QditorApplication.player.isMainTimeline()) {
                screen.playerEditState = CPlayerScreen.STATE_NONE;
                if (QditorActivity.clipEffect != null) {
                    QditorActivity.clipEffect.setVisible(false);
                    // A change marks the timeline dirty. A move of kind 4, from the snapshot to a
                    // fresh clone, is queued only when a snapshot exists and the session was not
                    // text editing.
                    if (screen.changed) {
                        CTimelineCtrl.instance.dirty = true;
                        if (screen.editingClip != null && editState != CPlayerScreen.STATE_EDITING) {
                            CTimelineCtrl.instance.queueMove(screen.editingClip,
                                    EditorUtil.cloneClip(QditorActivity.clipEffect, false, false), 4);
                        }
                    }
                    screen.changed = false;
                    screen.editingClip = null;
                }
            } else {
                screen.clipEditState = CPlayerScreen.STATE_NONE;
                if (QditorActivity.secondaryEffect != null) {
                    QditorActivity.secondaryEffect.setVisible(false);
                }
                screen.saveIfChanged();
            }
            // onDoubleTap returns with the player locked. Leaving STATE_EDITING through this
            // branch is one place where that lock is released.
            QditorApplication.player.unlock();
        }
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        MediaConfig.logError("onDoubleTap", "onDoubleTap");
        int editState = QditorApplication.player.isMainTimeline()
                ? screen.playerEditState : screen.clipEditState;
        // Text editing starts only when the state is not already STATE_EDITING and the edit box
        // exists and is hidden. The state then becomes STATE_EDITING on whichever timeline is
        // active.
        if (editState != CPlayerScreen.STATE_EDITING && screen.editText != null
                && screen.editText.getVisibility() == View.INVISIBLE) {
            if (screen.editText != null) {
                QditorApplication.player.lock();
                screen.editText.setVisibility(View.VISIBLE);
                // The box is filled from the main clipEffect's label, even when a secondary
                // timeline is active.
                screen.editText.setText(QditorActivity.clipEffect.label);
                screen.editText.setFocusable(true);
                screen.editText.requestFocus(View.FOCUS_LEFT);
                screen.editText.requestFocus();
                InputMethodManager imm = (InputMethodManager) QditorActivity.appContext
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // Opens the soft keyboard for the box just focused, using flags 0. The player
                // stays locked when this method returns.
                imm.showSoftInput(screen.editText, 0);
            }
            if (QditorApplication.player.isMainTimeline()) {
                screen.playerEditState = CPlayerScreen.STATE_EDITING;
            } else {
                screen.clipEditState = CPlayerScreen.STATE_EDITING;
            }
        }
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return true;
    }
    
}
