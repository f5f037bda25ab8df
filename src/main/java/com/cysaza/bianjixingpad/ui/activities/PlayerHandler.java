/*
 * Dispatches numeric message codes to the player activity. Codes 1 and 2 show the menus and set
 * the play button to its pause or play image. Codes 3 and 4 set the current and total time from
 * arg1, and 5 hides the menus. Codes 27, 28 and 37 refresh the sound button, open the export
 * dialog and seek to arg1. Code 42 shows a save-error toast only when arg1 is positive.
 */
package com.cysaza.bianjixingpad.ui.activities;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.cysaza.bianjixingpad.R;

/**
 * Handles various messages for the video player
 */
class PlayerHandler extends Handler {
	final PlayerActivity playerActivity;
	
	PlayerHandler(final PlayerActivity playerActivity) {
		this.playerActivity = playerActivity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			playerActivity.showMenus();
			playerActivity.playButton
					.setBackgroundResource(R.drawable.btn_playerpause);
			break;
		case 2:
			playerActivity.showMenus();
			playerActivity.playButton
					.setBackgroundResource(R.drawable.btn_playerplay);
			break;
		case 3:
			playerActivity.setCurrentTime(msg.arg1);
			break;
		case 4:
			playerActivity.setTotalTime(msg.arg1);
			break;
		case 5:
			playerActivity.hideMenus();
			break;
		case 27:
			playerActivity.updateSoundButton();
			break;
		case 28:
			playerActivity.showExportDialog();
			break;
		case 37:
			playerActivity.seekPlayer(msg.arg1);
			break;
		case 42:
			if (msg.arg1 > 0) {
				String text = playerActivity
						.getString(R.string.msg_save_err);
				Toast.makeText(playerActivity, text, Toast.LENGTH_LONG).show();
			}
			break;
		}
		super.handleMessage(msg);
	}
}
