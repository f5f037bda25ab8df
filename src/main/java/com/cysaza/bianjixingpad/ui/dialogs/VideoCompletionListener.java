/*
 * Runs when playback of VideoShareDialog's video ends. It rewinds to the start, stops the progress
 * ticks, resets the bar and time label to "00:00" over the total, and shows the start button again
 * so the video can be replayed.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.media.MediaPlayer;
import android.view.View;

import com.cysaza.bianjixingpad.R;

class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
	final VideoShareDialog target;

	VideoCompletionListener(VideoShareDialog videosharedialog) {
		super();
		target = videosharedialog;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		target.player.seekTo(0);
		// Without this removal, VideoShareHandler would keep reposting message 2 every 100 ms and
		// overwrite the reset label.
		if (target.handler.hasMessages(2))
			target.handler.removeMessages(2);
		target.progressBar.setProgress(0);
		String totald = VideoShareDialog.formatTime(target.duration, true);
		String s = String.format(target.context.getString(R.string.play_total_time), "00:00", totald);
		target.totalTimeText.setText(s);

		target.findViewById(R.id.start_preview).setVisibility(View.VISIBLE);
	}

}
