/*
 * Applies the volume and fade switches of a VideoSettingDialog to its clip and queues the change
 * on the timeline with before and after snapshots.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.view.View;

import com.cysaza.bianjixingpad.QditorApplication;
import com.cysaza.bianjixingpad.core.EditorUtil;
import com.cysaza.bianjixingpad.effect.clip.Clip;
import com.cysaza.bianjixingpad.effect.clip.EffectClip;
import com.cysaza.bianjixingpad.ui.views.CTimelineCtrl;

class CompleteClickListener implements View.OnClickListener {
	final VideoSettingDialog dialog;
	
	CompleteClickListener(VideoSettingDialog videoSettingDialog) {
		this.dialog = videoSettingDialog;
	}
	
	@Override
	public void onClick(View v) {
		// If setEffect never gave the dialog a clip, OK just closes it.
		if(dialog.effect == null){
			dialog.cancel();
		}else{
			// Cloned before the fields change, so the queued move receives the old values.
			Clip oldTransFx = EditorUtil.cloneClip(dialog.effect, false, false);
			
			((EffectClip)dialog.effect).fadeIn = dialog.incSwitch.isChecked();
			((EffectClip)dialog.effect).fadeOut = dialog.decSwitch.isChecked();
			((EffectClip)dialog.effect).volume = dialog.seekBar.getProgress();
			
			CTimelineCtrl.instance.queueMove(oldTransFx, EditorUtil.cloneClip(dialog.effect, false, false), 4);
			QditorApplication.player.requestUpdate();
			dialog.cancel();
		}
	}
}
