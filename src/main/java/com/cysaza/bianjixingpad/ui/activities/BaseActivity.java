/*
 * Base activity that registers each instance with ActivityStack for its lifetime and holds a
 * screen-dim wake lock between onResume and onPause. Successful activity results go to
 * QqShareHandler.tencentApi when it exists. The resolve, status, refresh and player-screen methods
 * are empty defaults returning 0 or null, for subclasses to override.
 */
package com.cysaza.bianjixingpad.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;

import com.cysaza.bianjixingpad.share.QqShareHandler;
import com.cysaza.bianjixingpad.ui.ActivityStack;
import com.cysaza.bianjixingpad.ui.views.CPlayerScreen;

public class BaseActivity extends Activity {

	public String tag = "BaseActivity";
	private PowerManager.WakeLock wakeLock = null;
	
	public int resolveCode(int code, int arg) {
		return 0;
	}
	
	public int resolveStatus(int status, int arg) {
		return 0;
	}
	
	public void onStatus(
			boolean status1, boolean status2, String message) {
		
	}

	public void refresh() {
	}
	
	public CPlayerScreen getPlayerScreen() {
		return null;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (QqShareHandler.tencentApi != null) {
				QqShareHandler.tencentApi.handleActivityResult(requestCode, resultCode, data);
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// tag is set to the runtime class name before anything else, so it names the wake lock
		// created in onResume.
		tag = this.getClass().getName();
		super.onCreate(savedInstanceState);
		ActivityStack.getInstance().push(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		ActivityStack.getInstance().remove(this);
	}

	@Override
	protected void onPause()
	{
		if (wakeLock != null) {
			wakeLock.release();
		}
		super.onPause();
	}
	
	@Override
	protected void onResume()
	{
		// A new wake lock is created on every resume and released in onPause, so the screen stays
		// on, though it may dim, while the activity is in front.
		PowerManager powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, tag);
		wakeLock.acquire();
		super.onResume();
	}

}
