/*
 * Shows a themed, title-less message dialog whose complete button is handed a
 * DialogCancelListener. Its title layout gets an ActivityDragHandler bound to this dialog.
 * requestWindowFeature must come before setContentView, and setContentView before every
 * findViewById.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.content.Context;
import android.os.Handler;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cysaza.bianjixingpad.R;
import com.cysaza.bianjixingpad.ui.views.DialogTitleLayout;

public class ActionDialog extends BaseDialog {
	private ImageButton completeButton;
	private DialogTitleLayout titleLayout;
	private TextView messageView;
	private Handler handler;
	
	public ActionDialog(Context context, String message) {
		super(context);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alert_dlg);
		
		messageView = (TextView) findViewById(R.id.textView1);
		messageView.setText(message);
		
		initCompleteButton();
		initTitleLayout();
	}
	
	private void initCompleteButton() {
		completeButton = (ImageButton) findViewById(R.id.btn_complete);
		completeButton.setOnClickListener(new DialogCancelListener(this));
	}
	
	private void initTitleLayout() {
		titleLayout = (DialogTitleLayout) findViewById(R.id.layout_title);
		handler = new ActivityDragHandler(this);
		titleLayout.setHandler(handler);
	}
}
