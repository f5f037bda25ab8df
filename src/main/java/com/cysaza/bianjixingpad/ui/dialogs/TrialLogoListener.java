/*
 * Handles the trial message shown from the logo tab. Cancel does nothing, while confirm closes the
 * message and opens a view intent for a purchase page URL built from MediaConfig.payPath with type
 * pad and the current app key.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.content.Intent;
import android.net.Uri;

import com.cysaza.bianjixingpad.core.MediaConfig;
import com.cysaza.bianjixingpad.ui.activities.QditorMainActivity;

class TrialLogoListener implements TrialListener {

	 final LogoTabListener logoTabListener;

	TrialLogoListener(LogoTabListener logoTabListener) {
		this.logoTabListener = logoTabListener;
	}

	@Override
	public void onCancel(TrialMessageDialog dialog) {
	}

	@Override
	public void onConfirm(TrialMessageDialog dialog) {
		dialog.dismiss();
		String url = MediaConfig.payPath
				+ "?act=pay&type="
				+ "pad"
				+ "&id="
				+ MediaConfig.currentAppKey;
		// 跳转到购买页面
		Intent mIntent = new Intent().setAction("android.intent.action.VIEW")
				.setData(Uri.parse(url));
		QditorMainActivity.instance.startActivity(mIntent);
	}

}
