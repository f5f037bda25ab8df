/*
 * Handles a long press by opening a file dialog filtered to MediaConfig.videoExtensions, with
 * picks going to FileFolderPickListener. If the file tab is not yet selected, it also switches the
 * main activity to the media clip list and the file layout.
 */
package com.cysaza.bianjixingpad.ui.activities;

import android.view.View;

import com.cysaza.bianjixingpad.core.MediaConfig;
import com.cysaza.bianjixingpad.ui.dialogs.FileDialog;

class FileFolderLongClickListener implements View.OnLongClickListener {
	
	final QditorMainActivity owner;
	FileFolderLongClickListener(QditorMainActivity owner) {
		this.owner = owner;
	}
	
	@Override
	public boolean onLongClick(View v) {

		String[] exts = MediaConfig.videoExtensions;
		FileDialog fileDialog = new FileDialog(owner, "",
				new FileFolderPickListener(this));
		
		fileDialog.showWithFilter(exts);
		
		if (!owner.fileTab.isSelected()) {
			owner.deselectTabs();
			v.setSelected(true);
			
			owner.mediaTab.setSelected(true);
			QditorMainActivity.mediaList.relayout(true);
			QditorMainActivity.mediaList.scrollToSelection(false);
			owner.fileLayout.setVisibility(View.VISIBLE);
		}
		
		// Returning false leaves the long press unconsumed.
		return false;
	}

}
