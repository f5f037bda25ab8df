/*
 * Removes the transition bound to TransitionSettingDialog by queuing a timeline move with code 2,
 * from a copy of the clip to a copy whose duration is 0. The clip is passed to selectClip with
 * false between taking the two copies. The dialog's effect is set to null before the dialog
 * closes. With no bound clip, the click does nothing.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.view.View;

import com.cysaza.bianjixingpad.effect.clip.Clip;
import com.cysaza.bianjixingpad.ui.views.CTimelineCtrl;
import com.cysaza.bianjixingpad.core.EditorUtil;

class RecycleEffectListener implements View.OnClickListener {
    final TransitionSettingDialog owner;

    RecycleEffectListener(TransitionSettingDialog dialog) {
        this.owner = dialog;
    }

    @Override
    public void onClick(View v) {
        if (this.owner.effect != null) {
            Clip oldEffect = EditorUtil.cloneClip(this.owner.effect, false, false);
            CTimelineCtrl.instance.selectClip(this.owner.effect, false);
            Clip newEffect = EditorUtil.cloneClip(this.owner.effect, false, false);
            newEffect.duration = 0;
            CTimelineCtrl.instance.queueMove(oldEffect, newEffect, 2);
            this.owner.effect = null;
            this.owner.cancel();
        }
    }
}
