/*
 * Asks a question shown as the given message. Yes reports onConfirm and No reports onCancel, and
 * each then cancels the dialog. The complete button cancels it and reports onCancel only after
 * confirm(). The title layout gets a WindowDragHandler bound to this dialog, and the listener is
 * stored before the buttons are wired.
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

/**
 * The dialog is used to confirm actions
 */
public class ConfirmDialog extends BaseDialog {
	ConfirmListener listener;
	/**
	 * Starts false for each dialog. It is set only by confirm() and read by
	 * ConfirmCompleteListener.
	 */
	boolean confirmed;
	private ImageButton completeButton;
	private DialogTitleLayout titleLayout;
	private Button noButton;
	private Button yesButton;
	private TextView messageView;
	private Handler handler;

	public ConfirmDialog(Context context, String message, ConfirmListener listener) {
		super(context);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.confirm_dlg);

		this.listener = listener;
		confirmed = false;
		initButtons();
		initTitleLayout();

		messageView = (TextView) findViewById(R.id.txtmsgcaption);
		messageView.setText(message);
	}

	private void initButtons() {
		completeButton = (ImageButton) findViewById(R.id.btn_complete);
		completeButton.setOnClickListener(new ConfirmCompleteListener(this));

		noButton = (Button) findViewById(R.id.btn_question_no);

		noButton.setOnClickListener(new ConfirmNoListener(this));

		yesButton = (Button) findViewById(R.id.btn_question_yes);
		yesButton.setOnClickListener(new ConfirmYesListener(this));
	}

	private void initTitleLayout() {
		titleLayout = (DialogTitleLayout) findViewById(R.id.layout_title);
		handler = new WindowDragHandler(this);
		titleLayout.setHandler(handler);
	}

	public void confirm() {
		confirmed = true;
	}
}
