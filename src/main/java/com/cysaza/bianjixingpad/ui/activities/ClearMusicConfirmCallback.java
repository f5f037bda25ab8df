/*
 * Confirm-dialog callback that, on confirm, clears the timeline track at index 2 and then
 * refreshes the audio track display. Cancelling leaves everything unchanged.
 */
package com.cysaza.bianjixingpad.ui.activities;

import com.cysaza.bianjixingpad.ui.dialogs.ConfirmDialog;
import com.cysaza.bianjixingpad.ui.dialogs.ConfirmListener;

class ClearMusicConfirmCallback implements ConfirmListener {

    final ClearAudioClickListener owner;

    ClearMusicConfirmCallback(ClearAudioClickListener owner) {
        this.owner = owner;
    }

    public void onConfirm(ConfirmDialog dialog) {
        // The clear comes first so the following refresh reflects the emptied track.
        owner.activity.timeline.clearTrack(2);
        owner.activity.timeline.refreshAudioTrack();
    }
    public void onCancel(ConfirmDialog dialog) {}
}
