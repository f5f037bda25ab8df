/*
 * Orders files for the save dialog's list: directories come before files, and within each group
 * names are compared ignoring case, so a folder "zeta" sorts ahead of a file "Alpha.txt".
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import java.io.File;
import java.util.Comparator;

class FileComparator2 implements Comparator {

	final FileSaveDialog dialog;

	FileComparator2(FileSaveDialog filesavedialog) {
		dialog = filesavedialog;
	}

	public int compare(Object obj, Object obj1) {
		return compareFiles((File) obj, (File) obj1);
	}

	public int compareFiles(File lhs, File rhs) {
		boolean left = lhs.isDirectory();
		boolean right = rhs.isDirectory();
		if (left && !right)
			return -1;
		if (!left && right)
			return 1;
		else
			return lhs.getName().compareToIgnoreCase(rhs.getName());
	}
}
