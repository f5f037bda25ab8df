/*
 * Runnable that smoothly scrolls the owner's horizontal scroll view to an x position fixed at
 * construction, keeping y at 0. Later changes to the list do not alter the target.
 */
package com.cysaza.bianjixingpad.ui.views;

class ImageListScrollTask implements Runnable
{
	private final int position;
	final ImageListLayout owner;
	
    ImageListScrollTask(ImageListLayout imageListLayout, int position)
    {
    	owner = imageListLayout;
    	this.position = position;
    }

    @Override
	public void run() 
    {
    	owner.horizontalScrollView.smoothScrollTo(position,0);
	}
}
