/*
 * Redraws a DisplaySettingView on request. Code 1 invalidates the view, other codes are ignored,
 * and the base Handler handling runs after either case.
 */
package com.cysaza.bianjixingpad.ui.views;

import android.os.Handler;
import android.os.Message;

class ViewRefreshHandler extends Handler
{
	final DisplaySettingView owner;
	
	ViewRefreshHandler (DisplaySettingView dsv)
	{
		owner = dsv;
	}
	
	public void handleMessage(Message msg)
	{
		switch(msg.what)
		{
		case 1:
			owner.invalidate();
			break;
		default:
			break;
		}
		
		super.handleMessage(msg);
	}
}
