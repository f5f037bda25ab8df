/*
 * Deletes the clip shown in a VideoSettingDialog. It queues an edit on the timeline that carries a
 * snapshot of the clip, its index on track 0 and an associated transition, then selects the clip,
 * refreshes the player and closes the dialog.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.view.View;

import com.cysaza.bianjixingpad.QditorApplication;
import com.cysaza.bianjixingpad.core.EditorUtil;
import com.cysaza.bianjixingpad.effect.clip.Clip;
import com.cysaza.bianjixingpad.effect.clip.EffectClip;
import com.cysaza.bianjixingpad.player.CPlayer;
import com.cysaza.bianjixingpad.ui.views.CTimelineCtrl;

class RecycleClickListener2 implements View.OnClickListener {
	final VideoSettingDialog dialog;
	
	RecycleClickListener2(VideoSettingDialog videoSettingDialog) {
		this.dialog = videoSettingDialog;
	}
	
	@Override
	public void onClick(View v) {
		if(dialog.effect != null){
			// Music clip: shift the layers above the removed one down
			if(dialog.effect.clipType == 61L){
				for (int i = 0; i < QditorApplication.cacheManager.tracks[4].clips.size(); i++){
					Clip fx = (Clip) QditorApplication.cacheManager.tracks[4].clips.get(i);
					
					// Removing layer 1 from layers 0, 1 and 2 turns the clip at layer 2 into layer
					// 1.
					if(fx.layer > dialog.effect.layer){
						fx.layer --;
					}
				}
			}
			
			// Found by identity on timeline track 0; it stays -1 if the clip is not there.
			int clip1index = -1;
			for (int j = 0; j < CTimelineCtrl.instance.tracks[0].clips.size(); j++){
				Clip item = (Clip) CTimelineCtrl.instance.tracks[0].clips.get(j);
				if (item == dialog.effect)
				{
					clip1index = j;
					break;
				}
			}
	
			// Transition recorded together with the removed clip
			Clip trans = null;
			int tLayer = -1;
	
			// The clip's own transitionIndex picks the transition on track 1. Without one, the
			// first transition is used if there is any; otherwise the transition is null and the
			// layer is -1.
			if (((EffectClip)dialog.effect).transitionIndex != -1)
			{
				tLayer = (int)((EffectClip)  dialog.effect).transitionIndex;
				trans = (Clip) CTimelineCtrl.instance.tracks[1].clips.get(tLayer);
	
			}
			else
			{
				if (CTimelineCtrl.instance.tracks[1].clips.size() > 0)
				{
					trans = (Clip) CTimelineCtrl.instance.tracks[1].clips.get(0);
					tLayer = 0;
				}
			}
	
			// Snapshot of the transition to store in the queued edit.
			Clip transNew = EditorUtil.cloneClip(trans, false, false);
			
			if (transNew != null)
			{
				if (trans != null)
				{
					transNew.duration = trans.duration;
				}
			}
	
			CTimelineCtrl.instance.queueEdit(null, EditorUtil.cloneClip(dialog.effect, false, false), transNew, 2, clip1index, tLayer);
			
			CTimelineCtrl.instance.selectClip(dialog.effect, true);
			
			QditorApplication.player.requestUpdate();
			
			dialog.cancel();
		}
	}
}
