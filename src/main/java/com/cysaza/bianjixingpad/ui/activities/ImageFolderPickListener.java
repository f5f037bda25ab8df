/*
 * Receives the image picked from the dialog and records its folder, with a slash appended, and its
 * name through updateMediaDataDB with code 12. It then puts the photo adapter back in the shared
 * list view in list mode.
 */
package com.cysaza.bianjixingpad.ui.activities;

import android.view.View;

import com.cysaza.bianjixingpad.ui.dialogs.FileDialog;
import com.cysaza.bianjixingpad.ui.dialogs.FileSelectListener;

class ImageFolderPickListener implements FileSelectListener {
	
	final ImageFolderLongClickListener owner;
	ImageFolderPickListener(ImageFolderLongClickListener owner) {
		this.owner = owner;
	}
	
	@Override
	public void onFileChosen(FileDialog dialog, String path,
			String fileName) {

		owner.owner.updateMediaDataDB("" + path + "/", fileName, 12);
		
		owner.owner.mediaTab.setSelected(true);
		owner.owner.listView.setAdapter(QditorMainActivity.photoAdapter);
		owner.owner.gridMode = false;
		owner.owner.listLayout.setVisibility(View.VISIBLE);
	}

}
