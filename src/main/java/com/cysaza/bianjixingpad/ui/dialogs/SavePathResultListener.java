package com.cysaza.bianjixingpad.ui.dialogs;

class SavePathResultListener implements FileSelectListener2 {

    final SavePathClickListener savePathListener;

    SavePathResultListener(SavePathClickListener savePathListener) {
        this.savePathListener = savePathListener;
    }

    @Override
    public void onFileChosen(FileSaveDialog dialog, String path, String file) {
        // ".mp4" is always appended, so file arrives without an extension. The text shows the bare
        // name.
        savePathListener.exportDialog.exportPath = path + "/" + file + ".mp4";
        savePathListener.exportDialog.savePathText.setText(file);
    }
}
