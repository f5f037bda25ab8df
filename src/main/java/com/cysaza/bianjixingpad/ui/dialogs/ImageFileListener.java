/*
 * Receives the file picked in the logo chooser, joins folder and name with a slash into the
 * editor's logo path, then loads that image as the user logo.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

class ImageFileListener implements FileSelectListener {

	 final OpenClickListener openClickListener;

	ImageFileListener(OpenClickListener openClickListener) {
		this.openClickListener = openClickListener;
	}

	@Override
	public void onFileChosen(FileDialog dlg, String path, String name) {
		openClickListener.dialog.logoEdit.logoPath = path + "/" + name;
		openClickListener.dialog.logoEdit
				.setUserLogo(openClickListener.dialog.logoEdit.logoPath);
	}

}
