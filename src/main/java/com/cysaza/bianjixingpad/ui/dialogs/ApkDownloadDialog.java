/*
 * Shows a title-less dialog whose text is the description of the given VersionInfo. The confirm
 * button is wired to OpenSettingsListener and the cancel button to DialogCancelListener2. The
 * constructor stores info before building the views because initMessageText reads
 * info.description. The title bar gets a DialogDragHandler, which moves the window when the bar is
 * dragged.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.content.Context;
import android.os.Handler;
import android.widget.Button;
import android.widget.TextView;

import com.cysaza.bianjixingpad.R;
import com.cysaza.bianjixingpad.upgrade.VersionInfo;
import com.cysaza.bianjixingpad.ui.views.DialogTitleLayout;

public class ApkDownloadDialog extends BaseDialog {
	private DialogTitleLayout titleLayout;
	VersionInfo info;
	private Handler handler;
	Context context;
	private TextView messageText;
	private Button cancelButton;
	private Button confirmButton;

	public ApkDownloadDialog(Context context,
			VersionInfo versionInfo) {
		super(context);
		this.context = context;
		this.info = versionInfo;
		// Feature 1 is Window.FEATURE_NO_TITLE. It must be requested before setContentView, or
		// Android throws.
		requestWindowFeature(1);
		setContentView(R.layout.apk_download_dialog);
		initMessageText();
		initTitleLayout();
		initButtons();
	}

	private void initMessageText() {
		this.messageText = ((TextView) findViewById(R.id.textview));
		this.messageText.setText(this.info.description);
	}

	private void initTitleLayout() {
		this.titleLayout = ((DialogTitleLayout) findViewById(R.id.layout_title));
		this.handler = new DialogDragHandler(this);
		this.titleLayout.setHandler(this.handler);
	}

	private void initButtons() {
		this.confirmButton = ((Button) findViewById(R.id.btn_confirm));
		this.confirmButton.setOnClickListener(new OpenSettingsListener(this));
		this.cancelButton = ((Button) findViewById(R.id.btn_cancel));
		this.cancelButton.setOnClickListener(new DialogCancelListener2(this));
	}
}
