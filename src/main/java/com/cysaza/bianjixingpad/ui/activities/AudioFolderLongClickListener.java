/*
 * Handles a long press by opening a file dialog filtered to MediaConfig.audioExtensions, with the
 * picked file going to AudioFolderPickListener. If the audio folder tab is not already selected,
 * it also switches the main activity to the audio list.
 */
package com.cysaza.bianjixingpad.ui.activities;

import android.view.View;

import com.cysaza.bianjixingpad.core.MediaConfig;
import com.cysaza.bianjixingpad.ui.dialogs.FileDialog;

class AudioFolderLongClickListener implements View.OnLongClickListener {
	
	final QditorMainActivity owner;
	AudioFolderLongClickListener(QditorMainActivity owner) {
		this.owner = owner;
	}
	
	@Override
	public boolean onLongClick(View v) {

		String[] exts = MediaConfig.audioExtensions;
		FileDialog fileDialog = new FileDialog(owner, "",
				new AudioFolderPickListener(this));
		fileDialog.showWithFilter(exts);

		if (!owner.audioFolderTab.isSelected()) {
			owner.deselectTabs();
			v.setSelected(true);
			
			owner.mediaTab.setSelected(true);
			QditorMainActivity.audioList.relayout(true);
			QditorMainActivity.audioList.scrollToSelection(false);
			owner.audioLayout.setVisibility(View.VISIBLE);
		}
		
		// Returning false leaves the long press unconsumed.
		return false;
	}

}
