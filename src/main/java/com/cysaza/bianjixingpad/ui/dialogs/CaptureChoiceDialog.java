/*
 * Offers a choice between photo and video. The photo and video buttons call the matching listener
 * method and then cancel the dialog. The complete button cancels without any callback. The title
 * layout gets a CameraDialogWindowHandler so move messages shift this dialog's window. Each
 * callback runs before cancel, while the dialog is still showing.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;

import com.cysaza.bianjixingpad.R;
import com.cysaza.bianjixingpad.ui.views.DialogTitleLayout;

public class CaptureChoiceDialog extends BaseDialog implements
		View.OnClickListener {
	/**
	 * Must not be null: it is called without a check on every photo or video click.
	 */
	private CameraCaptureListener listener;

	private ImageButton completeButton;
	private DialogTitleLayout titleLayout;
	private Button photoButton;
	private Button videoButton;
	private Handler handler;

	public CaptureChoiceDialog(Context context, CameraCaptureListener listener) {
		super(context);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.cameracapture_dialog);

		this.listener = listener;

		initTitleLayout();
		initButtons();
	}

	private void initTitleLayout() {
		titleLayout = (DialogTitleLayout) findViewById(R.id.layout_title);
		handler = new CameraDialogWindowHandler(this);
		titleLayout.setHandler(handler);
	}

	private void initButtons() {
		completeButton = (ImageButton) findViewById(R.id.btn_complete);
		completeButton.setOnClickListener(new CameraCancelListener(this));
		photoButton = (Button) findViewById(R.id.btn_photo);
		photoButton.setOnClickListener(this);
		videoButton = (Button) findViewById(R.id.btn_video);
		videoButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_photo:
			listener.onPhotoSelected(this);
			cancel();
			break;
		case R.id.btn_video:
			listener.onVideoSelected(this);
			cancel();
			break;
		}
	}
}
