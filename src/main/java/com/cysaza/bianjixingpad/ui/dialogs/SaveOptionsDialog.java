/*
 * Dialog offering four actions: close, export to a file, save the project, or upload. The
 * constructor copies the context, paths, video name and upload info into package-visible fields,
 * which the click listeners read from this dialog when a button is pressed. The title bar is given
 * a handler so that dragging it moves the window.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.content.Context;
import android.os.Handler;
import android.view.Window;
import android.widget.ImageButton;

import com.cysaza.bianjixingpad.R;
import com.cysaza.bianjixingpad.core.UploadInfo;
import com.cysaza.bianjixingpad.ui.views.CustomButton;
import com.cysaza.bianjixingpad.ui.views.DialogTitleLayout;

public class SaveOptionsDialog extends BaseDialog {
	private ImageButton finishButton;
	private CustomButton saveFileButton;
	private CustomButton saveProjectButton;
	private CustomButton uploadButton;
	private DialogTitleLayout titleLayout;
	private Handler handler;
	Context context;
	UploadInfo exportInfo = null;
	String filePath;
	String videoName;
	String exportPath;

	public SaveOptionsDialog(Context context, String mFilePath, String videoName, String exportPath, UploadInfo exportInfo) {
		super(context);
		// The no-title feature has to be requested before setContentView; the platform rejects it
		// once content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.save_dlg);
		this.context = context;
		filePath = mFilePath;
		this.videoName = videoName;
		this.exportPath = exportPath;
		this.exportInfo = exportInfo;
		setupViews();
	}

	private void setupViews() {
		setupTitle();
		setupButtons();
	}
	
	/**
	 * Each button gets its own listener class, and each holds this dialog so it can read the
	 * stored fields and cancel it.
	 */
	private void setupButtons() {
		finishButton = (ImageButton)findViewById(R.id.btn_finish);
		finishButton.setOnClickListener(new CloseClickListener(this));
		saveFileButton = (CustomButton)findViewById(R.id.btn_save_file);
		saveFileButton.setOnClickListener(new SaveFileClickListener(this));
		saveProjectButton = (CustomButton)findViewById(R.id.btn_save_proj);
		saveProjectButton.setOnClickListener(new SaveProjectClickListener(this));
		uploadButton = (CustomButton)findViewById(R.id.btn_save_upload);
		uploadButton.setOnClickListener(new SaveUploadClickListener(this));
	}
	
	private void setupTitle() {
		titleLayout = (DialogTitleLayout)findViewById(R.id.layout_title);
		
		// The title layout sends drag messages to this handler, which shifts the window position.
		handler = new SaveOptionsDragHandler(this);
		
		titleLayout.setHandler(handler);
	}
}
