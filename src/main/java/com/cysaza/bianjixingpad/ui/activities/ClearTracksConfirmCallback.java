/*
 * On confirm, clears timeline track index 1, recomputes layers, refreshes the effect tracks and
 * asks the shared player to redraw. Cancelling does nothing.
 */
package com.cysaza.bianjixingpad.ui.activities;

import com.cysaza.bianjixingpad.QditorApplication;
import com.cysaza.bianjixingpad.ui.dialogs.ConfirmDialog;
import com.cysaza.bianjixingpad.ui.dialogs.ConfirmListener;

class ClearTracksConfirmCallback implements ConfirmListener {

    final ClearTracksClickListener owner;

    ClearTracksConfirmCallback(ClearTracksClickListener owner) {
        this.owner = owner;
    }

    public void onConfirm(ConfirmDialog dialog) {
        owner.activity.timeline.clearTrack(1);
        owner.activity.timeline.updateLayers();
        owner.activity.timeline.refreshEffectTracks();
        // The player update comes last, so it renders after layers and effect tracks have been
        // rebuilt.
        QditorApplication.player.requestUpdate();
    }
    public void onCancel(ConfirmDialog dialog) {}
}
