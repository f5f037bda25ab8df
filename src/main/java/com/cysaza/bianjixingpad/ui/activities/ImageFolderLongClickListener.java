/*
 * Handles a long press by opening a file dialog limited to jpg, bmp, png and gif files, with picks
 * going to ImageFolderPickListener. If the image folder tab is not yet selected, it also shows the
 * photo adapter, in list mode, in the shared list view.
 */
package com.cysaza.bianjixingpad.ui.activities;

import android.view.View;

import com.cysaza.bianjixingpad.ui.dialogs.FileDialog;

class ImageFolderLongClickListener implements View.OnLongClickListener {
	
	final QditorMainActivity owner;
	ImageFolderLongClickListener(QditorMainActivity owner) {
		this.owner = owner;
	}
	
	@Override
	public boolean onLongClick(View v) {

		String[] exts = new String[]{"jpg", "bmp", "png", "gif"};
		FileDialog fileDialog = new FileDialog(owner, "",
				new ImageFolderPickListener(this));
		
		fileDialog.showWithFilter(exts);
		
		if (!owner.imageFolderTab.isSelected()) {
			owner.deselectTabs();
			v.setSelected(true);
			
			owner.mediaTab.setSelected(true);
			QditorMainActivity.photoAdapter.clearSelection();
			owner.listView.setAdapter(QditorMainActivity.photoAdapter);
			owner.gridMode = false;
			owner.listLayout.setVisibility(View.VISIBLE);
		}
		
		// Returning false leaves the long press unconsumed.
		return false;
	}

}
