/*
 * A non-cancelable progress dialog shown while an effect list loads. The back button cancels the
 * list task with interruption and dismisses the dialog.
 */
package com.cysaza.bianjixingpad.effects;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.Window;

public class LoadingDialog extends ProgressDialog {

	final EffectListTask owner;
	private EffectListTask task;

	public LoadingDialog(EffectListTask owner, Context context, EffectListTask task, String title, String msg) {
		super(context);
		this.owner = owner;
		setTitle(title);
		setMessage(msg);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Because onBackPressed is overridden, back still closes the dialog, but only through that
		// override and not through the default cancel path.
		setCancelable(false);
		this.task = task;
	}

	@Override
	public void onBackPressed() {
		task.cancel(true);
		dismiss();
	}

}
