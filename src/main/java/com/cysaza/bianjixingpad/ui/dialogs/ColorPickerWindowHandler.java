package com.cysaza.bianjixingpad.ui.dialogs;

import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

//picks up the messages sent to the handler and moves the color picker window
class ColorPickerWindowHandler extends Handler {
	final ColorPickerDialog dialog;
	
	ColorPickerWindowHandler(final ColorPickerDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// Message 6 moves the picker window by arg1 and arg2. The change takes effect through
		// setAttributes.
		case 6:
			WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
			params.x += msg.arg1;
			params.y += msg.arg2;
			dialog.getWindow().setAttributes(params);
			break;
		}
		super.handleMessage(msg);
	}
	
}
