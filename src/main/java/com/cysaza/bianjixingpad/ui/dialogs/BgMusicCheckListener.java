/*
 * Maps each of the fourteen background-music radio buttons to a track number from 1 to 14 and a
 * looping preview of the matching asset file. The first button means no music and stops playback
 * instead, and ids not listed are ignored. The trackIndex set here is what the OK button later
 * reports.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.widget.RadioGroup;

import com.cysaza.bianjixingpad.R;

class BgMusicCheckListener implements RadioGroup.OnCheckedChangeListener {
	final BgMusicDialog dialog;
	
	BgMusicCheckListener(BgMusicDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Also fires when the dialog checks a button in code, so the constructor's preselection
		// starts the preview too.
		switch (checkedId) {
		// Track 1 has no file, so the preview is stopped.
		case R.id.bgmusic1:
			dialog.trackIndex = 1;
			dialog.stopMusic();
			break;
		case R.id.bgmusic2:
			dialog.trackIndex = 2;
			dialog.playMusic("Love.mp3");
			break;
		case R.id.bgmusic3:
			dialog.trackIndex = 3;
			dialog.playMusic("Dream.mp3");
			break;
		case R.id.bgmusic4:
			dialog.trackIndex = 4;
			dialog.playMusic("Happiness.mp3");
			break;
		case R.id.bgmusic5:
			dialog.trackIndex = 5;
			dialog.playMusic("Childhood.mp3");
			break;
		case R.id.bgmusic6:
			dialog.trackIndex = 6;
			dialog.playMusic("Nostalgia.mp3");
			break;
		case R.id.bgmusic7:
			dialog.trackIndex = 7;
			dialog.playMusic("Rock.mp3");
			break;
		case R.id.bgmusic8:
			dialog.trackIndex = 8;
			dialog.playMusic("Story.mp3");
			break;
		case R.id.bgmusic9:
			dialog.trackIndex = 9;
			dialog.playMusic("Sad.mp3");
			break;
		case R.id.bgmusic10:
			dialog.trackIndex = 10;
			dialog.playMusic("Travel.mp3");
			break;
		case R.id.bgmusic11:
			dialog.trackIndex = 11;
			dialog.playMusic("Party.mp3");
			break;
		case R.id.bgmusic12:
			dialog.trackIndex = 12;
			dialog.playMusic("Youth.mp3");
			break;
		case R.id.bgmusic13:
			dialog.trackIndex = 13;
			dialog.playMusic("Vivid.mp3");
			break;
		case R.id.bgmusic14:
			dialog.trackIndex = 14;
			dialog.playMusic("Joyful.mp3");
			break;
		default:
			break;
		}
	}
}
