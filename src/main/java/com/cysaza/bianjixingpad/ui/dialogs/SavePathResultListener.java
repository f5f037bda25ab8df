package com.cysaza.bianjixingpad.ui.dialogs;

class SavePathResultListener implements FileSelectListener2 {

    final SavePathClickListener savePathListener;

    SavePathResultListener(SavePathClickListener savePathListener) {
        this.savePathListener = savePathListener;
    }

    @Override
    public void onFileChosen(FileSaveDialog dialog, String path, String file) {
        // A picked file arrives with its ".mp4", a typed name usually without; the extension is
        // dropped and appended once. The text shows the bare name.
        if (file.toLowerCase().endsWith(".mp4"))
            file = file.substring(0, file.length() - 4);
        savePathListener.exportDialog.exportPath = path + "/" + file + ".mp4";
        savePathListener.exportDialog.savePathText.setText(file);
    }
}
