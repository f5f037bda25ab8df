/*
 * Orders File entries for the file dialog's listing: a directory always sorts before a file, and
 * two entries of the same kind compare by name, ignoring case.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import java.io.File;
import java.util.Comparator;

class FileComparator implements Comparator {

    final FileDialog fileDialog;

    FileComparator(FileDialog fileDialog) {
        this.fileDialog = fileDialog;
    }

    // Directories first, then by name ignoring case
    public int compareFiles(File a, File b) {
        boolean dir1 = a.isDirectory();
        boolean dir2 = b.isDirectory();

        if (dir1 && dir2 == false)
            return -1;
        if (dir1 == false && dir2)
            return 1;

        // For example, "b.mp4" sorts before "C.mp4", and a folder "z" before a file "a.mp4".
        return a.getName().compareToIgnoreCase(b.getName());
    }

    @Override
    public int compare(Object first, Object second) {
        return compareFiles((File) first, (File) second);
    }
}
