/*
 * Receives the file picked from the video-filtered dialog and passes its folder, with a slash
 * appended, and its name to updateMediaDataDB with code 11. It then shows the media tab and the
 * file layout.
 */
package com.cysaza.bianjixingpad.ui.activities;

import android.view.View;

import com.cysaza.bianjixingpad.ui.dialogs.FileDialog;
import com.cysaza.bianjixingpad.ui.dialogs.FileSelectListener;

class FileFolderPickListener implements FileSelectListener {
	
	final FileFolderLongClickListener owner;
	FileFolderPickListener(FileFolderLongClickListener owner) {
		this.owner = owner;
	}
	
	@Override
	public void onFileChosen(FileDialog dialog, String path,
			String fileName) {

		owner.owner.updateMediaDataDB("" + path + "/", fileName, 11);
		owner.owner.mediaTab.setSelected(true);
		owner.owner.fileLayout.setVisibility(View.VISIBLE);
	}

}
