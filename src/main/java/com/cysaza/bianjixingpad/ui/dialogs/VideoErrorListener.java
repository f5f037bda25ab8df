package com.cysaza.bianjixingpad.ui.dialogs;

import android.media.MediaPlayer;

/**
 * On any playback error, the dialog's player is reset to idle and prepared again from the same
 * video path, and the progress bar returns to zero.
 */
class VideoErrorListener implements MediaPlayer.OnErrorListener {
	final VideoShareDialog target;

	VideoErrorListener(VideoShareDialog videosharedialog) {
		super();
		target = videosharedialog;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		target.player.reset();
		target.preparePlayer();
		target.progressBar.setProgress(0);
		// Returning true marks the error as handled, so MediaPlayer does not go on to call the
		// completion listener.
		return true;
	}

}
