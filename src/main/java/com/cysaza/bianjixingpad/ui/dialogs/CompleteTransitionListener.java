/*
 * Applies the transition dialog's picker choices to its bound clip when confirm is pressed. Column
 * 0 of the picker indexes both MediaConfig.frameIds and effectNames, and column 1 indexes
 * durations. After writing these, it relays the tracks and queues the before and after copies on
 * the timeline with code 4. It then closes the dialog and asks the player to redraw.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.view.View;

import com.cysaza.bianjixingpad.QditorApplication;
import com.cysaza.bianjixingpad.effect.clip.Clip;
import com.cysaza.bianjixingpad.ui.views.CTimelineCtrl;
import com.cysaza.bianjixingpad.core.EditorUtil;
import com.cysaza.bianjixingpad.core.MediaConfig;

class CompleteTransitionListener implements View.OnClickListener {
    final TransitionSettingDialog owner;

    CompleteTransitionListener(TransitionSettingDialog dialog) {
        this.owner = dialog;
    }

    @Override
    public void onClick(View v) {
        if (this.owner.effect == null) {
            this.owner.cancel();
            return;
        }
        // The copy is taken before any field changes, so the queued pair holds the previous effect
        // type, duration and caption.
        Clip oldEffect = EditorUtil.cloneClip(this.owner.effect, false, false);
        this.owner.effect.effectType = MediaConfig.frameIds[this.owner.rollingView.getValue(0)];
        this.owner.effect.duration = (long) this.owner.durations[this.owner.rollingView.getValue(1)];
        this.owner.effect.caption[0] = this.owner.effectNames[this.owner.rollingView.getValue(0)];
        QditorApplication.cacheManager.layoutTracks();
        CTimelineCtrl.instance.queueMove(oldEffect, EditorUtil.cloneClip(this.owner.effect, false, false), 4);
        this.owner.cancel();
        QditorApplication.player.requestUpdate();
    }
}
