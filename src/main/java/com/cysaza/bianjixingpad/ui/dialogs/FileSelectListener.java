/*
 * Receives the chosen directory path and a file name, which is empty when a directory is chosen.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

public interface FileSelectListener {
    void onFileChosen(FileDialog dialog, String path, String file);
}
