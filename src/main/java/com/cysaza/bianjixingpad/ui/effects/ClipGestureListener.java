/*
 * Interprets gestures on a ClipAdapter thumbnail after ClipTouchListener has stored selectedIndex
 * and touchedView. A press starts a drag that carries the selected Clip as local state. A
 * confirmed single tap highlights the cell and posts a delayed selection to the adapter's handler.
 * A double tap cancels that pending selection, stops playback and opens a dialog chosen by
 * gestureMode and clip type. The other callbacks return true so the detector keeps tracking the
 * gesture.
 */
package com.cysaza.bianjixingpad.ui.effects;

import android.content.ClipData;
import android.content.ClipDescription;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.cysaza.bianjixingpad.QditorApplication;
import com.cysaza.bianjixingpad.effect.clip.Clip;
import com.cysaza.bianjixingpad.ui.activities.QditorMainActivity;
import com.cysaza.bianjixingpad.ui.dialogs.RemoveSelectDialog;
import com.cysaza.bianjixingpad.ui.dialogs.TextSettingDialog;
import com.cysaza.bianjixingpad.ui.dialogs.TransparencyDialog;
import com.cysaza.bianjixingpad.ui.views.CPlayerScreen;
import com.cysaza.bianjixingpad.ui.views.CTimelineCtrl;

final class ClipGestureListener extends GestureDetector.SimpleOnGestureListener {
        final ClipAdapter adapter;

        ClipGestureListener(ClipAdapter adapter) {
                this.adapter = adapter;
        }

        @Override
        public boolean onDown(MotionEvent e) {
                // Returning true from onDown is what lets GestureDetector go on to report taps,
                // double taps and presses for this sequence.
                return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                        float velocityX, float velocityY) {
                return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                        float distanceX, float distanceY) {
                return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {
                // Only cells holding a clip set touchedView, so padding cells never start a drag.
                if (adapter.touchedView != null) {
                        // Ends any active player-screen edit mode before dragging.
                        if (!(QditorApplication.player.playerScreen == null)) {
                                if (QditorApplication.player.playerScreen
                                                .getEditState() != CPlayerScreen.STATE_NONE) {
                                        QditorApplication.player.playerScreen
                                                        .exitEditMode(true);
                                }
                        }

                        // Sets the static timeline track count to 2, as selectCurrentClip does.
                        CTimelineCtrl.trackCount = 2;

                        // Create a new ClipData.
                        // This is done in two steps to provide clarity. The
                        // convenience method
                        // ClipData.newPlainText() can create a plain text
                        // ClipData in one step.

                        // Create a new ClipData.Item from the ImageView object's
                        // tag
                        ClipData.Item item = new ClipData.Item(
                                        (CharSequence) adapter.touchedView.getTag());

                        // Create a new ClipData using the tag as a label, the
                        // plain text MIME type, and
                        // the already-created item. This will create a new
                        // ClipDescription object within the
                        // ClipData, and set its MIME type entry to "text/plain"
                        String[] clipDescription = { ClipDescription.MIMETYPE_TEXT_PLAIN };
                        // Label and item text are both the cell's empty-string tag; the payload
                        // that matters is the local state passed to startDrag.
                        ClipData dragData = new ClipData(
                                        (CharSequence) adapter.touchedView.getTag(),
                                        clipDescription, item);

                        // Instantiates the drag shadow builder.
                        ClipDragShadow dragshadow = new ClipDragShadow(
                                        adapter.touchedView);
                        
                        // Highlights the dragged cell before the drag begins, redrawing only if
                        // the highlight changed.
                        if (adapter.highlightedIndex != adapter.selectedIndex) {
                            adapter.highlightedIndex = adapter.selectedIndex;
                            adapter.notifyDataSetChanged();
        				}

                        // Starts the drag
                        adapter.touchedView
                                        .startDrag(dragData
                                                        , // the data to be dragged
                                                        dragshadow, // the drag shadow builder
                                                        adapter.clips
                                                                        .get(adapter.selectedIndex), // the dragged clip as local state
                                                        0 // flags
                                        );
                }
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
                return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
                // gestureMode picks the action; any other value does nothing and returns true.
                switch (adapter.gestureMode) {
                case 0:
                        // Drops the queued selection and stops the player before a dialog opens.
                        cancelPending();
                        // This clipType is declared in case 0, but the switch body is one scope,
                        // so case 2 reuses it after assigning it.
                        int clipType = adapter.clipType;
                        // Types 21 and 22 open the text dialog; type 12 opens the remove/rotate
                        // dialog wired to ClipDialogListener.
                        if(clipType == 21 || clipType == 22)
                        {
                            TextSettingDialog textDialog = new TextSettingDialog(adapter.context, true);
                            textDialog.bindEffect((Clip)adapter.clips.get(adapter.selectedIndex));
                            textDialog.show();
                        }
                        else if(clipType == 12)
                        {
                            RemoveSelectDialog removeDialog = new RemoveSelectDialog(adapter.context, true, new ClipDialogListener(this));
                            removeDialog.updateOriginAspectText((Clip)adapter.clips.get(adapter.selectedIndex));
                            removeDialog.show();
                        }
                        break;
                case 3:
                        cancelPending();
                        TextSettingDialog textSettingDlg;
                        
                        Clip clip = (Clip)adapter.clips.get(adapter.selectedIndex);
                        // Mode 3 checks the clip's own type, not the adapter's; the flag passed to
                        // TextSettingDialog is true only for 21 and 22.
                        if (clip.clipType == 22L
                                        || clip.clipType == 21L) {
                                textSettingDlg = new TextSettingDialog(
                                                adapter.context, true);
                        } else {
                                textSettingDlg = new TextSettingDialog(
                                                adapter.context, false);
                        }

                        textSettingDlg.bindEffect((Clip) adapter.clips
                                        .get(adapter.selectedIndex));
                        textSettingDlg.show();
                        break;
                case 2:
                        cancelPending();
                        clipType = adapter.clipType;
                        // Only types 42 and 43 get the transparency dialog.
                        if(clipType == 42 ||
                        		clipType == 43)
                        {
                        	TransparencyDialog transparencyDialog = new TransparencyDialog(adapter.context);
                            transparencyDialog.setEffect((Clip)adapter.clips.get(adapter.selectedIndex));
                            transparencyDialog.show();
                        }
                        break;
                }

                return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
                return true;

        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
                // Without the main activity and its timeline, a tap does nothing.
                if (QditorMainActivity.instance != null)
                        if (QditorMainActivity.instance.timeline != null) {
                                if (adapter.highlightedIndex != adapter.selectedIndex) {
                                        adapter.highlightedIndex = adapter.selectedIndex;
                                        adapter.notifyDataSetChanged();
                                }

                                // delay the selection so that a double tap can cancel it
                                adapter.handler.removeMessages(1);
                                // Any earlier message 1 has just been removed, so only one
                                // selection is queued; 300 ms later ClipHandler calls
                                // selectCurrentClip.
                                Message msg = adapter.handler.obtainMessage();
                                msg.what = 1;
                                adapter.handler.sendMessageDelayed(msg, 300);
                        }
                return true;
        }

        /**
         * Used by every double-tap branch: removes any queued message 1 so selectCurrentClip won't
         * run, then stops the player.
         */
        private void cancelPending() {
                adapter.handler.removeMessages(1);
                QditorApplication.player.stop();
        }
}
