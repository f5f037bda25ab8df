/*
 * Turns user drags on the progress bar into delayed seeks. Each change removes any pending code-37
 * message and queues a new one for 300 ms later. In a quick drag, only the last position reaches
 * the handler's seek.
 */
package com.cysaza.bianjixingpad.ui.activities;

import android.os.Message;
import android.widget.SeekBar;

import com.cysaza.bianjixingpad.QditorApplication;
import com.cysaza.bianjixingpad.ui.views.MySeekBar;

/**
 * Seeks the player to the time chosen on the seekbar, after a short delay.
 */
class PlayerSeekListener implements SeekBar.OnSeekBarChangeListener {
	final PlayerActivity playerActivity;
	
	PlayerSeekListener(final PlayerActivity playerActivity) {
		this.playerActivity = playerActivity;
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if (fromUser) {
			// E.g. progress 50 of max 200 with a 40000 duration gives 0.25, so time is 10000.
			float percent = (float) progress
					/ (float) ((MySeekBar) seekBar).getMax();
			int time = (int) (percent * QditorApplication.player.getDuration());
			playerActivity.handler
					.removeMessages(37);
			Message msg = playerActivity.handler.obtainMessage();
			msg.what = 37;
			msg.arg1 = time;
			playerActivity.handler.sendMessageDelayed(msg, 300);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {}
}
