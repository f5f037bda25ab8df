/*
 * Writes the setting dialog's choices back to the project when the finish button is pressed. It
 * copies the current settings, overwrites the five durations parsed from the spinner texts, the
 * transparency, the app-logo flag and the logo path, stores the logo rectangle as fractions of the
 * editor canvas, then applies the settings and reloads the logo. Next it maps the music spinner to
 * a fixed file name and, if the background clip's caption differs, repoints that clip and queues
 * the change on the timeline. Finally it closes the dialog and refreshes the views and the player.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.cysaza.bianjixingpad.QditorApplication;
import com.cysaza.bianjixingpad.R;
import com.cysaza.bianjixingpad.core.EditorUtil;
import com.cysaza.bianjixingpad.core.ElementState;
import com.cysaza.bianjixingpad.core.MediaFiles;
import com.cysaza.bianjixingpad.effect.clip.Clip;
import com.cysaza.bianjixingpad.effect.clip.FileBgmClip;
import com.cysaza.bianjixingpad.player.CPlayer;
import com.cysaza.bianjixingpad.ui.activities.QditorMainActivity;
import com.cysaza.bianjixingpad.ui.views.CTimelineCtrl;

class SaveClickListener implements View.OnClickListener {

	 final SettingDialog dialog;

	SaveClickListener(SettingDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		ElementState state = new ElementState();
		// Starting from a copy keeps every setting this dialog does not edit at its current value.
		state.copyFrom(EditorUtil.project.settings);
		// Each duration spinner item must be a number string, since parseFloat throws on anything
		// else.
		state.photoDuration = Float
				.parseFloat(dialog.spinnerPhoto.getSelectedItem().toString());
		state.textDuration = Float.parseFloat(dialog.spinnerText.getSelectedItem()
				.toString());
		state.effectDuration = Float.parseFloat(dialog.spinnerImage.getSelectedItem()
				.toString());
		state.transitionDuration = Float.parseFloat(dialog.spinnerTrans.getSelectedItem()
				.toString());
		state.titleDuration = Float.parseFloat(dialog.spinnerTitle.getSelectedItem()
				.toString());
		state.transparency = dialog.transBar.getProgress();
		state.useFlag = dialog.chkUseFlag.isChecked();
		state.logoPath = dialog.logoEdit.logoPath;

		// With the app logo on, the track index is 0; otherwise it is the hash of the logo path,
		// and a hash of 0 becomes -1 so it never equals the app-logo value.
		if (state.useFlag) {
			state.trackIndex = 0;
		} else {
			state.trackIndex = EditorUtil.hashString(dialog.logoEdit.logoPath);
			if (state.trackIndex == 0) {
				state.trackIndex = -1;
			}
		}

		Rect SRect = dialog.logoEdit.logoRect;
		Rect SCanvasRect = dialog.logoEdit.bounds;
		// Turns pixel coordinates into fractions of the canvas, e.g. left 100 on a 400-pixel-wide
		// canvas gives 0.25; SettingDialog.initLogoEdit multiplies them back into pixels.
		RectF r = new RectF((float) SRect.left / SCanvasRect.width(),
				(float) SRect.top / SCanvasRect.height(),
				(float) SRect.right / SCanvasRect.width(),
				(float) SRect.bottom / SCanvasRect.height());
		state.logoBounds = r;
		EditorUtil.project.applySettings(state);
		EditorUtil.project.reloadLogo();
		// 背景音乐
		Clip oldState = EditorUtil.cloneClip(dialog.bgMusicEffect, false,
				false);
		// The oldState snapshot above is taken before any change, so the timeline move queued
		// below can hold both the before and the after state.
		String[] captionList = dialog.context.getResources().getStringArray(R.array.bgmusic_caption_array);
		String caption = "None";
		// spinnerId is the 1-based position of the selected caption in the array; if no caption
		// matches, it stays 1, the first entry, which maps to None.
		int spinnerId = 1;
		for(int i=0;i<captionList.length;i++){
			if(dialog.spinnerBgMusic.getSelectedItem().toString()
					.equals(captionList[i])){
				spinnerId = i+1;
				break;
			}
		}
		// Positions map by order to fixed file names, e.g. the third caption gives spinnerId 3 and
		// Dream.mp3; this order must match the captions array and the selection order in
		// SettingDialog.initSpinners.
		switch (spinnerId) {
		case 2:
			caption = "Love.mp3";
			break;
		case 3:
			caption = "Dream.mp3";
			break;
		case 4:
			caption = "Happiness.mp3";
			break;
		case 5:
			caption = "Childhood.mp3";
			break;
		case 6:
			caption = "Nostalgia.mp3";
			break;
		case 7:
			caption = "Rock.mp3";
			break;
		case 8:
			caption = "Story.mp3";
			break;
		case 9:
			caption = "Sad.mp3";
			break;
		case 10:
			caption = "Travel.mp3";
			break;
		case 11:
			caption = "Party.mp3";
			break;
		case 12:
			caption = "Youth.mp3";
			break;
		case 13:
			caption = "Vivid.mp3";
			break;
		case 14:
			caption = "Joyful.mp3";
			break;
		default:
			caption = "None";
			break;
		}
		// The clip is changed and the player reloaded only when there is a background clip and the
		// chosen music differs from its caption.
		if (dialog.bgMusicEffect != null && !caption.equals(dialog.bgMusicEffect.caption[0])) {
			// 更新背景音乐部分信息
			FileBgmClip srcBgmClip = (FileBgmClip) dialog.bgMusicEffect;
			// Pending work, decoder and thumbnail are cleared before the source changes, then the
			// clip points at the chosen file under the assets BackgroundMusic folder.
			srcBgmClip.clearPending();
			srcBgmClip.decoder.reset();
			srcBgmClip.releaseThumbnail();
			srcBgmClip.sourcePath = MediaFiles.effectsAssetsPath + "/"
					+ "BackgroundMusic" + "/" + caption;
			srcBgmClip.caption[0] = caption;
			// Choosing None marks the file as missing and sets the length to 0, so no thumbnail is
			// loaded.
			if (caption.equals("None")) {
				srcBgmClip.fileExists = false;
				srcBgmClip.duration = 0;
			} else {
				long d = srcBgmClip.duration;
				srcBgmClip.loadThumbnail();
				srcBgmClip.duration = d;// 根据文件加载的是歌曲的总时长，此处不应设置总时长
			}
			srcBgmClip.view.setLabel(srcBgmClip.caption[0]);
			srcBgmClip.view.invalidate();

			Clip newState = EditorUtil.cloneClip(dialog.bgMusicEffect,
					false, false);
			// Queues the change as a move on track index 4, the same track initSpinners searches
			// for the background clip.
			CTimelineCtrl.instance.queueMove(oldState, newState, 4);

			QditorApplication.player.requestUpdate();
		}
		// The views and player are refreshed even when the music is unchanged, because the
		// durations and logo settings may have changed.
		dialog.cancel();
		QditorMainActivity.instance.refreshViews();
		QditorApplication.player.requestUpdate();
	}

}
