/*
 * Keeps a DisplaySettingView as its owner but has an empty onCancel, so cancelling the dialog runs
 * no code here.
 */
package com.cysaza.bianjixingpad.ui.views;

import android.content.DialogInterface;

class DisplaySettingCancelListener implements DialogInterface.OnCancelListener
{
	final DisplaySettingView owner;
	
	DisplaySettingCancelListener ( DisplaySettingView dsv )
	{
		owner = dsv;
	}
	
	public void onCancel(DialogInterface dialog) 
	{
	}
}
