/*
 * Receives the file picked from the audio-filtered dialog and passes its folder, with a slash
 * appended, and its name to updateMediaDataDB with code 61. It then shows the media tab and the
 * audio layout.
 */
package com.cysaza.bianjixingpad.ui.activities;

import android.view.View;

import com.cysaza.bianjixingpad.ui.dialogs.FileDialog;
import com.cysaza.bianjixingpad.ui.dialogs.FileSelectListener;

class AudioFolderPickListener implements FileSelectListener {
	
	final AudioFolderLongClickListener owner;
	AudioFolderPickListener(AudioFolderLongClickListener owner) {
		this.owner = owner;
	}
	
	@Override
	public void onFileChosen(FileDialog dialog, String path,
			String fileName) {

		owner.owner.updateMediaDataDB("" + path + "/", fileName, 61);
		owner.owner.mediaTab.setSelected(true);
		owner.owner.audioLayout.setVisibility(View.VISIBLE);
	}

}
