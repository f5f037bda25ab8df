/*
 * Callback that receives the dialog, the chosen folder path and the file name.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

public interface FileSelectListener2 {

	public abstract void onFileChosen(FileSaveDialog dialog, String dirPath,
			String fileName);
}
