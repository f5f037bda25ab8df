package com.cysaza.bianjixingpad.ui.dialogs;

import android.app.Dialog;
import android.content.Context;

import com.cysaza.bianjixingpad.R;

/**
 * Base dialog that applies the shared dialog theme
 *
 */
public class BaseDialog extends Dialog {
	public BaseDialog(Context context) {
		// Every subclass gets DialogTheme; this constructor offers no way to choose another style.
		super(context, R.style.DialogTheme);
	}
}
