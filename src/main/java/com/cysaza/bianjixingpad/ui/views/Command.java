/*
 * Base undo entry carrying a type code such as TRACK or DUAL_MULTI. Its release does nothing;
 * subclasses free their clips.
 */
package com.cysaza.bianjixingpad.ui.views;

public class Command {
	public int type = 0;

	public static final int TRACK = 3;
	public static final int DUAL_MULTI = 7;
	
	
	public void release()
	{
		
	}
}
