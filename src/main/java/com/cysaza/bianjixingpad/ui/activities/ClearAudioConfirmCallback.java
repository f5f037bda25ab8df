/*
 * Confirm-dialog callback that, on confirm, clears the timeline track at index 2 and then
 * refreshes the audio track display. Cancelling leaves everything as it was.
 */
package com.cysaza.bianjixingpad.ui.activities;

import com.cysaza.bianjixingpad.ui.dialogs.ConfirmDialog;
import com.cysaza.bianjixingpad.ui.dialogs.ConfirmListener;

class ClearAudioConfirmCallback implements ConfirmListener {

    final ClearAudioClickListener owner;

    ClearAudioConfirmCallback(ClearAudioClickListener owner) {
        this.owner = owner;
    }

    public void onConfirm(ConfirmDialog dialog) {
        // The clear runs before the refresh, so the refresh sees the emptied track.
        owner.activity.timeline.clearTrack(2);
        owner.activity.timeline.refreshAudioTrack();
    }
    public void onCancel(ConfirmDialog dialog) {}
}
