/*
 * Clears the dialog's bound clip to the "None" track when the recycle button is pressed, records
 * the change with the timeline, and then closes the dialog.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.view.View;

import com.cysaza.bianjixingpad.QditorApplication;
import com.cysaza.bianjixingpad.core.EditorUtil;
import com.cysaza.bianjixingpad.core.MediaFiles;
import com.cysaza.bianjixingpad.effect.clip.Clip;
import com.cysaza.bianjixingpad.effect.clip.EffectClip;
import com.cysaza.bianjixingpad.effect.clip.FileBgmClip;
import com.cysaza.bianjixingpad.ui.views.CTimelineCtrl;

class RecycleClickListener3 implements View.OnClickListener {
	final BgMusicDialog2 dialog;
	RecycleClickListener3(BgMusicDialog2 dialog){
		this.dialog = dialog;
	}
	@Override
	public void onClick(View v) {
		if (dialog.effect == null)
			return;
		
		Clip before = EditorUtil.cloneClip(dialog.effect , false , false);
		
		// For clips of this type, every clip in track 4's list above this one moves down one
		// layer. With this clip at layer 2, clips at layers 3 and 5 become 2 and 4.
		if (this.dialog.effect.clipType == 61L) {
			for (int n = 0; n < QditorApplication.cacheManager.tracks[4].clips.size(); n++) {
				Clip clip = (Clip)QditorApplication.cacheManager.tracks[4].clips.get(n);
				if (clip.layer > this.dialog.effect.layer) {
					clip.layer--;
				}
			}
		}
		((FileBgmClip)dialog.effect).clearPending();
		((FileBgmClip)dialog.effect).decoder.reset();
		((FileBgmClip)dialog.effect).releaseThumbnail();
		((FileBgmClip)dialog.effect).sourcePath = MediaFiles.effectsAssetsPath + "/BackgroundMusic" + "/" + "None";
		((FileBgmClip)dialog.effect).caption[0] = "None";
		((FileBgmClip)dialog.effect).fileExists = false;
		((FileBgmClip)dialog.effect).duration = 0;
		((FileBgmClip)dialog.effect).view.setLabel(((FileBgmClip)dialog.effect).caption[0]);
		((FileBgmClip)dialog.effect).view.invalidate();
		
		((EffectClip)dialog.effect).fadeIn = dialog.incSwitch.isChecked(); 
		((EffectClip)dialog.effect).fadeOut = dialog.decSwitch.isChecked();
		((EffectClip)dialog.effect).volume = dialog.seekBar.getProgress();
		
		// The after snapshot is taken before the defaults below. The queued state therefore keeps
		// the control values, while the live clip is reset to both fades on and full volume.
		CTimelineCtrl.instance.queueMove(before,EditorUtil.cloneClip(dialog.effect , false , false) , 4);
		((EffectClip)dialog.effect).fadeIn = true;
		((EffectClip)dialog.effect).fadeOut = true; 
		((EffectClip)dialog.effect).volume = 100;
		
		QditorApplication.player.seekTo((int)QditorApplication.player.getPlayTime());
		dialog.cancel();
	}
}
