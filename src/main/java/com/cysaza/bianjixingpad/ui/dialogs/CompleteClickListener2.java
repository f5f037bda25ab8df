/*
 * Applies the dialog's controls to its bound clip when the complete button is pressed. It
 * snapshots the clip, resolves the spinner choice to a track file name, and reloads the clip's
 * source only if that name differs. It then copies the fade and volume settings, queues the before
 * and after snapshots with the timeline, and closes the dialog.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.view.View;

import com.cysaza.bianjixingpad.QditorApplication;
import com.cysaza.bianjixingpad.R;
import com.cysaza.bianjixingpad.core.EditorUtil;
import com.cysaza.bianjixingpad.core.MediaFiles;
import com.cysaza.bianjixingpad.effect.clip.Clip;
import com.cysaza.bianjixingpad.effect.clip.EffectClip;
import com.cysaza.bianjixingpad.effect.clip.FileBgmClip;
import com.cysaza.bianjixingpad.ui.views.CTimelineCtrl;

class CompleteClickListener2 implements View.OnClickListener {
	final BgMusicDialog2 dialog;
	CompleteClickListener2(BgMusicDialog2 dialog){
		this.dialog = dialog;
	}
	@Override
	public void onClick(View v) {
		if (dialog.effect != null) {
			// The clone is taken before any change, so the queued move holds the old state.
			Clip before = EditorUtil.cloneClip(dialog.effect , false , false);
			
			String music = "None";
			String[] musics = dialog.context.getResources().getStringArray(R.array.bgmusic_array_without_none);
			// The index is the array position plus two. It stays 1, leaving music as "None", when
			// the selected item matches no entry. For example, the item at position 1 gives index
			// 3 and "Dream.mp3".
			int index = 1;
			for (int i = 0; i < musics.length; i++) {
				if (dialog.musicSpinner.getSelectedItem().equals(musics[i])) {
					index = i + 2;
					break;
				}
			}
			
			switch (index) {
				case 2:
					music = "Love.mp3"; break;
				case 3:
					music = "Dream.mp3"; break;
				case 4:
					music = "Happiness.mp3"; break;
				case 5:
					music = "Childhood.mp3"; break;
				case 6:
					music = "Nostalgia.mp3"; break;
				case 7:
					music = "Rock.mp3"; break;
				case 8:
					music = "Story.mp3"; break;
				case 9:
					music = "Sad.mp3"; break;
				case 10:
					music = "Travel.mp3"; break;
				case 11:
					music = "Party.mp3"; break;
				case 12:
					music = "Youth.mp3"; break;
				case 13:
					music = "Vivid.mp3"; break;
				case 14:
					music = "Joyful.mp3"; break;
			}
			
			// Reload only when the track name changed; picking the same track keeps the decoder
			// and thumbnail as they are.
			if (!music.equals(dialog.effect.caption[0])) {
				((FileBgmClip)dialog.effect).clearPending();
				((FileBgmClip)dialog.effect).decoder.reset();
				((FileBgmClip)dialog.effect).releaseThumbnail();
				((FileBgmClip)dialog.effect).sourcePath = MediaFiles.effectsAssetsPath + "/" + "BackgroundMusic" + "/" + music;
				((FileBgmClip)dialog.effect).caption[0] = music;
				
				// Duration is saved here and written back below, so the clip keeps its timeline
				// length across the reload.
				long duration = ((FileBgmClip)dialog.effect).duration;
				if (music.equals("None") == true) {
					((FileBgmClip)dialog.effect).fileExists = false;
				} else {
					((FileBgmClip)dialog.effect).loadThumbnail();
				}
				
				((FileBgmClip)dialog.effect).duration = duration;
				((FileBgmClip)dialog.effect).view.setLabel(((FileBgmClip)dialog.effect).caption[0]);
				((FileBgmClip)dialog.effect).view.invalidate();
			}
			
			((EffectClip)dialog.effect).fadeIn = dialog.incSwitch.isChecked(); 
			((EffectClip)dialog.effect).fadeOut = dialog.decSwitch.isChecked();
			((EffectClip)dialog.effect).volume = dialog.seekBar.getProgress();
			
			// The after snapshot is taken once the fade flags and volume are set, so both states
			// reach the timeline queue.
			CTimelineCtrl.instance.queueMove(before,EditorUtil.cloneClip(dialog.effect , false , false) , 4);
			
			QditorApplication.player.seekTo((int)QditorApplication.player.getPlayTime());
			dialog.cancel();
		} else {
			dialog.cancel();
		}
	}
	
}
