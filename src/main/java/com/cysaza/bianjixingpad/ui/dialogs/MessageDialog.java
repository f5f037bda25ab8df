/*
 * Shows a fixed message with an OK button in a dialog that the back key cannot dismiss. OK hands
 * the dialog to the MessageCallback, which must be non-null and decides whether to close it. The
 * title layout is given a MessageHandler, which moves the window on message 6.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.content.Context;
import android.os.Handler;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cysaza.bianjixingpad.R;
import com.cysaza.bianjixingpad.ui.views.DialogTitleLayout;

public class MessageDialog extends BaseDialog {
	MessageCallback callback;
	
	private TextView messageText;
	
	private ImageButton okButton;
	
	private DialogTitleLayout titleLayout; 
	private Handler handler;
	
	public MessageDialog(Context context, String message, MessageCallback callback) {
		super(context);
		
		this.callback = callback;
		// Must come before setContentView, as Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.alert_dlg);
		this.setCancelable(false);
		
		messageText = (TextView)findViewById(R.id.textView1);
		messageText.setText(message);
		
		initButton();
		initTitle();
	}
	
	private void initButton() {
		okButton = (ImageButton)findViewById(R.id.btn_complete);
		okButton.setOnClickListener(new MessageOkClickListener(this));
	}
	
	private void initTitle(){
		titleLayout = (DialogTitleLayout)findViewById(R.id.layout_title);
		handler = new MessageHandler(this);
		titleLayout.setHandler(handler); 
	}
}
