/*
 * Dialog for choosing screen mode 0, 1 or 2 with radio buttons. selectedMode starts at the given
 * mode, and the check listener updates it as buttons change. The OK button passes selectedMode and
 * defaultSize to the callback, then cancels the dialog. Both constructors differ only in
 * defaultSize, which the shorter one sets to -1.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.content.Context;
import android.os.Handler;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.cysaza.bianjixingpad.R;
import com.cysaza.bianjixingpad.ui.views.DialogTitleLayout;

public class ScreenSizeDialog extends BaseDialog {
	private DialogTitleLayout titleLayout;
	private ImageButton okButton;
	private RadioButton mode1Button;
	private RadioButton mode2Button;
	private RadioButton mode3Button;
	private RadioGroup screenModeGroup;
	private Handler handler;
	int selectedMode;
	int defaultSize;
	ScreenSizeCallback listener;

	public ScreenSizeDialog(Context context, int curMode, int defaultSize, ScreenSizeCallback listener) {
		super(context);
		// The no-title feature must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.screensizesetting_dlg);
		// The buttons must be looked up here before the checks below use them. The group's
		// listener is also attached first, so a checked-state change from those calls reaches
		// selectedMode.
		initButtons();
		initTitle();
		
		selectedMode = curMode;
		this.listener = listener;
		this.defaultSize = defaultSize;
		
		if (curMode == 0) {
			mode1Button.setChecked(true);
		} else if (curMode == 1) {
			mode2Button.setChecked(true);
		} else if (curMode == 2) {
			mode3Button.setChecked(true);
		} else {
			mode3Button.setChecked(true);
		}
	}
	
	public ScreenSizeDialog(Context context, int curMode, ScreenSizeCallback listener) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.screensizesetting_dlg);
		initButtons();
		initTitle();
		
		selectedMode = curMode;
		this.listener = listener;
		// A value of -1 means no default size was given; it is still passed to the callback on OK.
		defaultSize = -1;
		
		if (curMode == 0) {
			mode1Button.setChecked(true);
		} else if (curMode == 1) {
			mode2Button.setChecked(true);
		} else if (curMode == 2) {
			mode3Button.setChecked(true);
		} else {
			mode3Button.setChecked(true);
		}
	}

	private void initButtons() {
		okButton = (ImageButton)findViewById(R.id.btn_complete);
		okButton.setOnClickListener(new ScreenSizeOkListener(this));
		
		mode1Button = (RadioButton)findViewById(R.id.btn_screenmode1);
		mode2Button = (RadioButton)findViewById(R.id.btn_screenmode2);
		mode3Button = (RadioButton)findViewById(R.id.btn_screenmode3);
		
		screenModeGroup = (RadioGroup)findViewById(R.id.screenmode);
		screenModeGroup.setOnCheckedChangeListener(new ScreenModeCheckListener(this));
	}

	private void initTitle() {
		titleLayout = (DialogTitleLayout)findViewById(R.id.layout_title);
		handler = new ScreenSizeDragHandler(this);
		
		titleLayout.setHandler(handler);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
}
