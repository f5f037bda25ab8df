/*
 * Click listener that closes the FileSaveDialog it was built with, choosing nothing.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.view.View;

class FileDialogCancelListener2 implements android.view.View.OnClickListener {

	final FileSaveDialog dialog;

	FileDialogCancelListener2(FileSaveDialog filesavedialog) {
		dialog = filesavedialog;
	}

	public void onClick(View view) {
		dialog.cancel();
	}
}
