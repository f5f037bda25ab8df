/*
 * Dialog where the user picks the output format, resolution and save location before a video
 * export. The constructors store the context, target path and optional callback, then init
 * inflates the layout and wires the listeners. SpinnerItemListener, SavePathResultListener and the
 * button listeners write back into its package-visible fields: exportWidth, exportHeight, format,
 * exportPath and listener. The OK path runs checkOverwriteAndExport, which asks before replacing
 * an existing file, and startExport hands the settings to a SaveProgressDialog. Every cancellation
 * path here and in its listeners nulls the callback after notifying it.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.content.Context;
import android.os.Handler;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cysaza.bianjixingpad.R;
import com.cysaza.bianjixingpad.ui.views.DialogTitleLayout;
import com.cysaza.bianjixingpad.ui.views.SimpleSpinner;
import com.cysaza.bianjixingpad.core.MediaConfig;

import java.io.File;

public class ExportSizeDialog extends BaseDialog {
    private DialogTitleLayout titleLayout;
    private Handler handler;
    private SimpleSpinner saveTypeSpinner;
    SimpleSpinner resolutionSpinner;
    TextView savePathText;
    private Button savePathButton;

    /**
     * Zero until initSpinnersAndPath sets 640x480, the size SpinnerItemListener gives the default
     * resolution position 2.
     */
    int exportWidth = 0;
    int exportHeight = 0;
    String format = "mp4";

    /**
     * Nulled after onExportCancel so that a cancellation is reported at most once.
     */
    ExportCallback listener = null;
    /**
     * Passed to the progress dialog as openWhenDone.
     */
    public boolean fullScreenMode = false;

    String exportPath;
    /**
     * When true, ExportOkListener shows its trial messages on the activity instance instead of
     * this dialog's context.
     */
    public boolean useActivityContext = false;

    Context context;

    public ExportSizeDialog(Context context, String path, boolean fullScreenMode) {
        super(context);
        this.context = context;
        exportPath = path;
        this.fullScreenMode = fullScreenMode;
        init();
    }

    public ExportSizeDialog(Context context, String path, boolean fullScreenMode, ExportCallback _listener) {
        super(context);
        this.context = context;
        exportPath = path;
        this.fullScreenMode = fullScreenMode;
        listener = _listener;
        init();
    }

    /**
     * The feature request must come before setContentView, because Android rejects
     * requestWindowFeature once content is set. The helpers after it need the inflated views.
     */
    private void init() {
        useActivityContext = false;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.export_size_dlg);
        initTitle();
        bindButtons();
        initSpinnersAndPath();
    }

    /**
     * Shows a progress dialog that cannot be cancelled, configured with the base file name, the
     * full path and the current size, and then reports the start. The same callback is handed to
     * the progress dialog.
     */
    void startExport(String path) {
        SaveProgressDialog dataProgressDialog = new SaveProgressDialog(context, listener);
        dataProgressDialog.openWhenDone = this.fullScreenMode;
        dataProgressDialog.setCancelable(false);
        dataProgressDialog.show();
        dataProgressDialog.configure(fileNameFromPath(path), path, exportWidth, exportHeight);
        if (listener != null)
            listener.onExportStart();
    }

    /**
     * Returns the text between the last slash and the last ".mp4"; for example
     * "/sdcard/out/clip.mp4" gives "clip". Callers pass exportPath itself, which the substring
     * also reads. A name without ".mp4" gives index -1, and substring throws.
     */
    private String fileNameFromPath(String path) {
        int position = path.lastIndexOf("/");
        String fileName = exportPath.substring(position + 1, path.length());
        position = fileName.lastIndexOf(".mp4");
        return fileName.substring(0, position);
    }

    private void bindButtons() {
        ImageButton okButton = (ImageButton) findViewById(R.id.btn_finish);
        okButton.setOnClickListener(new ExportCloseListener(this));
        Button exportOk = (Button) findViewById(R.id.btn_export_ok);
        exportOk.setOnClickListener(new ExportOkListener(this));
        Button exportCancel = (Button) findViewById(R.id.btn_export_cancel);
        exportCancel.setOnClickListener(new ExportCancelListener(this));
    }

    /**
     * Closes this dialog first. If the target file exists, a ConfirmDialog asks before
     * overwriting, and OverwriteConfirmListener either starts the export or reports cancellation.
     * Otherwise the export starts at once.
     */
    void checkOverwriteAndExport() {
        cancel();
        MediaConfig.logEvent("ExportSizeDlg", "OverWriteExportFile, exportPath=" + exportPath);
        if (new File(exportPath).exists()) {
            String msg = context.getResources().getString(R.string.question_delete_file);
            new ConfirmDialog(context, msg, new OverwriteConfirmListener(this)).show();
        } else {
            startExport(exportPath);
        }
    }

    /**
     * Both spinners share the SpinnerItemListener class, told apart by index 0 (save type) and 1
     * (resolution). The width and height are set directly to the values position 2 maps to, so
     * they match the default selection.
     */
    private void initSpinnersAndPath() {
        saveTypeSpinner = (SimpleSpinner) findViewById(R.id.spinnerSaveType);
        saveTypeSpinner.setData(R.array.savetype_array);
        SpinnerItemListener SavetypeListener = new SpinnerItemListener(this, 0);
        saveTypeSpinner.setOnItemClickListener(SavetypeListener);
        saveTypeSpinner.setSelection(0);
        savePathText = (TextView) findViewById(R.id.txtSavePath);
        savePathText.setText(fileNameFromPath(exportPath));
        savePathButton = (Button) findViewById(R.id.btnSavePath);
        savePathButton.setOnClickListener(new SavePathClickListener(this));
        resolutionSpinner = (SimpleSpinner) findViewById(R.id.spinnerResolution);
        resolutionSpinner.setData(R.array.resolution_array);
        SpinnerItemListener resolutionListener = new SpinnerItemListener(this, 1);
        resolutionSpinner.setOnItemClickListener(resolutionListener);
        resolutionSpinner.setSelection(2);
        exportWidth = 640;
        exportHeight = 480;
    }

    private void initTitle() {
        titleLayout = (DialogTitleLayout) findViewById(R.id.layout_title);
        handler = new ExportTitleHandler(this);
        titleLayout.setHandler(handler);
    }

    public void setUseActivityContext(boolean useActivityContext) {
        this.useActivityContext = useActivityContext;
    }

    /**
     * Back closes the dialog through the base class and then reports cancellation the same way the
     * cancel and close buttons do.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (listener != null) {
            listener.onExportCancel();
            listener = null;
        }
    }
}
