/*
 * Touch listener for list cells. It stores the touched view and its id as the owner's selection,
 * then returns whether the cell's gesture detector consumed the event.
 */
package com.cysaza.bianjixingpad.ui.views;

import android.view.MotionEvent;
import android.view.View;

class ImageListTouchListener implements View.OnTouchListener
{
	final ImageListLayout owner;
	
	ImageListTouchListener(ImageListLayout ownr)
	{
		owner = ownr;	
	}

	@Override
	public boolean onTouch(View v, MotionEvent me) 
	{	
		owner.selectedIndex = v.getId();
		owner.selectedView = v;
		// Every view this is attached to must be a ListCellView built with a gesture listener,
		// otherwise the cast or the null detector fails.
		return ((ListCellView)v).gestureDetector.onTouchEvent(me);
	}
}
