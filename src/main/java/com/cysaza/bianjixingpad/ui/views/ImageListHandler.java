/*
 * Forwards messages to an ImageListLayout. Code 1 calls the owner's selectClip, other codes are
 * ignored, and the base Handler handling runs after either case.
 */
package com.cysaza.bianjixingpad.ui.views;

import android.os.Handler;
import android.os.Message;

class ImageListHandler extends Handler 
{
	final ImageListLayout owner;
	
	ImageListHandler(ImageListLayout imageListLayout)
	{
		owner = imageListLayout;
	}
	
	public void handleMessage(Message msg)
	{
		switch(msg.what)
		{
		case 1:
			owner.selectClip();
			break;
		default:
			break;
		}
		super.handleMessage(msg);
	}
}
