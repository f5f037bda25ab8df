/*
 * Deletes the clip bound to TextSettingDialog from the timeline. For clip types 41 to 59, it first
 * lowers by one the layer of each clip on tracks 2 and 3 that sits above the removed clip. A type
 * 21 clip is removed through moveClipsAfter after selectClip; any other type goes through
 * queueMove before it. Both calls take null first, the copy second and code 2. Afterwards the
 * dialog's effect is cleared, the player redraws and the dialog closes.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.view.View;

import com.cysaza.bianjixingpad.QditorApplication;
import com.cysaza.bianjixingpad.effect.clip.Clip;
import com.cysaza.bianjixingpad.player.CPlayer;
import com.cysaza.bianjixingpad.ui.views.CTimelineCtrl;
import com.cysaza.bianjixingpad.core.EditorUtil;

class RemoveEffectListener implements View.OnClickListener {
    final TextSettingDialog owner;

    RemoveEffectListener(TextSettingDialog dialog) {
        this.owner = dialog;
    }

    @Override
    public void onClick(View v) {
        if (this.owner.effect != null) {
            // keep the layer indices on tracks 2 and 3 contiguous after removing an overlay
            if (this.owner.effect.clipType > 40 && this.owner.effect.clipType < 60) {
                // Example: removing a clip on layer 3 turns layers 4 and 5 into 3 and 4, while
                // layers 1 to 3 stay as they are. The removed clip keeps its own layer because it
                // is not greater than itself.
                for (int i = 0; i < QditorApplication.cacheManager.tracks[2].clips.size(); i++) {
                    Clip ec = (Clip) QditorApplication.cacheManager.tracks[2].clips.get(i);
                    if (ec.layer > this.owner.effect.layer) {
                        ec.layer--;
                    }
                }
                for (int ii = 0; ii < QditorApplication.cacheManager.tracks[3].clips.size(); ii++) {
                    Clip ec2 = (Clip) QditorApplication.cacheManager.tracks[3].clips.get(ii);
                    if (ec2.layer > this.owner.effect.layer) {
                        ec2.layer--;
                    }
                }
            }
            Clip oldEffect = EditorUtil.cloneClip(this.owner.effect, false, false);
            if (this.owner.effect.clipType != 21) {
                CTimelineCtrl.instance.queueMove(null, oldEffect, 2);
            }
            CTimelineCtrl.instance.selectClip(this.owner.effect, false);
            if (this.owner.effect.clipType == 21) {
                CTimelineCtrl.instance.moveClipsAfter(null, oldEffect, 2);
            }
            this.owner.effect = null;
            QditorApplication.player.requestUpdate();
            this.owner.cancel();
        }
    }
}
