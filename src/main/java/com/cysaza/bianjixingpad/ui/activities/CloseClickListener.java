package com.cysaza.bianjixingpad.ui.activities;

import android.view.View;

import com.cysaza.bianjixingpad.QditorActivity;

/**
 * Listener called when the video player is closed
 */
class CloseClickListener implements View.OnClickListener {
	final PlayerActivity playerActivity;

	CloseClickListener(PlayerActivity playerActivity) {
		this.playerActivity = playerActivity;
	}

	@Override
	public void onClick(View v) {
		QditorActivity.nativeReleaseTexture();// releases the native textures
		// The render is requested after the release and before finish(), the same order used in
		// the export paths.
		playerActivity.playerScreen.requestRender();
		playerActivity.finish();
	}
}
