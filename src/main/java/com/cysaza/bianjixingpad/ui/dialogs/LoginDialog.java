/*
 * Non-cancelable dialog with username and password fields and three buttons: login, buy and close.
 * Each button is wired to its own listener that receives the dialog, and InputDialogDragHandler
 * makes the title bar draggable. The caller's InputDialogListener is kept in callback. The fields
 * and callback are package-visible, so classes in this package can reach them.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.content.Context;
import android.os.Handler;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.cysaza.bianjixingpad.R;
import com.cysaza.bianjixingpad.ui.views.DialogTitleLayout;

public class LoginDialog extends BaseDialog {

	EditText usernameField;
	EditText passwordField;
	private Button loginButton;
	private Button buyButton;
	private ImageButton completeButton;
	private DialogTitleLayout titleLayout;
	private Handler titleHandler;
	InputDialogListener callback;

	public LoginDialog(Context context, InputDialogListener callback) {
		super(context);
		// 1 is Window.FEATURE_NO_TITLE, requested before the content view is set.
		requestWindowFeature(1);
		setContentView(R.layout.input_userpassword_dlg);
		// The back key cannot dismiss this dialog.
		setCancelable(false);
		this.callback = callback;
		initButtons();
		initTitle();
		usernameField = (EditText) findViewById(R.id.username);
		passwordField = (EditText) findViewById(R.id.password);
	}

	private void initButtons() {
		loginButton = (Button) findViewById(R.id.btn_login);
		loginButton.setOnClickListener(new InputConfirmClickListener(this));
		buyButton = (Button) findViewById(R.id.btn_buy);
		buyButton.setOnClickListener(new PrimaryActionClickListener(this));
		completeButton = (ImageButton) findViewById(R.id.btn_complete);
		completeButton.setOnClickListener(new SecondaryActionClickListener(this));
	}

	private void initTitle() {
		titleLayout = (DialogTitleLayout) findViewById(R.id.layout_title);
		titleHandler = new InputDialogDragHandler(this);
		titleLayout.setHandler(titleHandler);
	}
}
