/*
 * Keeps two one-time tutorial flags in the private "app_setting" preferences; a flag reads as
 * pending (true) until its setTutorialNDone method stores false, and commit writes that value
 * synchronously.
 */
package com.cysaza.bianjixingpad.core;

import android.content.Context;
import android.content.SharedPreferences;

public class AppSettings {
	private static AppSettings instance = null;
	
	private SharedPreferences prefs;
	
	AppSettings(Context context) {
		prefs = context.getSharedPreferences("app_setting", Context.MODE_PRIVATE);
	}
	
	/**
	 * The first caller's context creates the single instance, and any context passed later is
	 * ignored.
	 */
	public static AppSettings getInstance(Context context) {
		if (instance == null) {
			instance = new AppSettings(context);
		}
		return instance;
	}
	
	public boolean isTutorial1Pending() {
		return prefs.getBoolean("tutorial1", true);
	}
	
	public void setTutorial1Done() {
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("tutorial1", false);
    	edit.commit();
	}

	
	public boolean isTutorial2Pending() {
		return prefs.getBoolean("tutorial2", true);
	}
	
	public void setTutorial2Done() {
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("tutorial2", false);
    	edit.commit();
	}
	
}
