/*
 * Toggles the player's top and bottom menus on touches over the player background, except when the
 * menus are showing and the touch falls inside either menu strip. setPlayerActivity must be called
 * before any touch arrives, because the intercept reads that activity's menus.
 */
package com.cysaza.bianjixingpad.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.cysaza.bianjixingpad.ui.activities.PlayerActivity;

public class PlayScreenBackground extends LinearLayout {

	private PlayerActivity playerActivity = null;
	
	public PlayScreenBackground(Context context) {
		super(context);		
	}

	public PlayScreenBackground(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		boolean ret;
		// Menu strips are measured by their layout-param heights. With a top height of 80, a
		// bottom height of 120 and a view height of 1000, y below 80 or above 880 counts as inside
		// a menu.
		if (playerActivity.bottomMenu.isShown() && 
				(ev.getY() < playerActivity.topMenu.getLayoutParams().height || 
				ev.getY() > getHeight() - playerActivity.bottomMenu.getLayoutParams().height)) 
		{
			//若已展开菜单，并且点击事件发生在上下菜单区域内，则不改变菜单状态
			ret = super.onInterceptTouchEvent(ev);
		} else {
			//切换菜单状态
			playerActivity.toggleMenus();
			ret = super.onInterceptTouchEvent(ev);
		}	

		return ret;
	}

	public void setPlayerActivity(PlayerActivity playerActivity) {
		this.playerActivity = playerActivity;
	}
}
