package com.cysaza.bianjixingpad.ui.dialogs;

import java.io.File;
import java.io.FileFilter;

/**
 * Suffix filter of FileDialog and FileSaveDialog: folders always pass, files pass when the dialog
 * has no filter or their lower-cased name ends with one of its (lower-case) extensions. The
 * extensions are read at each call, so the filter follows the dialog's current setting.
 */
class FileListFilter implements FileFilter {

    private final FileDialog fileDialog;
    private final FileSaveDialog fileSaveDialog;

    FileListFilter(FileDialog fileDialog) {
        this.fileDialog = fileDialog;
        this.fileSaveDialog = null;
    }

    FileListFilter(FileSaveDialog fileSaveDialog) {
        this.fileDialog = null;
        this.fileSaveDialog = fileSaveDialog;
    }

    @Override
    public boolean accept(File file) {
        if (file.isDirectory())
            return true;
        String[] extensions = fileDialog != null ? fileDialog.filterExtensions : fileSaveDialog.filterExtensions;
        if (extensions == null)
            return true;
        String name = file.getName().toLowerCase();
        for (int i = 0; i < extensions.length; i++) {
            if (name.endsWith(extensions[i]))
                return true;
        }
        return false;
    }
}
