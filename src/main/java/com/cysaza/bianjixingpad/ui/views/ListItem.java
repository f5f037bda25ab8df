/*
 * Data record for a list row with icon, title, subtitle, name and key, sorted by title through
 * compareTo. recycle nulls every field, and comparing a recycled item then throws
 * IllegalArgumentException.
 */
package com.cysaza.bianjixingpad.ui.views;

import android.graphics.drawable.Drawable;

public class ListItem implements Comparable
{
	private Drawable icon;
	private String title = ""; 
	private boolean enabled = true; 
	private String subtitle ="";
	
	public ListItem (Drawable icon, String title, String subtitle, String inName, String inKey)
	{
		this.icon = icon;
		this.title = title;
		this.key = inKey; 
		this.name = inName; 
		this.subtitle = subtitle;	
	}
	
	/**
	 * Orders by String.compareTo, which is case-sensitive and compares UTF-16 code units. A null
	 * title on the other item throws NullPointerException.
	 */
	public int compareTitle (ListItem p_item)
	{
		if ( this.title == null )
			throw new IllegalArgumentException ();
		
		return this.title.compareTo(p_item.getTitle());
	}	

	
	public void recycle ()
	{
		title = null;
		icon = null;
		key = null;
		name = null;
		subtitle =null;
	}
	public String name;
	public String key;
	public String getTitle() { return title; }
	public String getSubtitle () { return subtitle; }
	/**
	 * The raw Comparable casts its argument, so comparing with a non-ListItem throws
	 * ClassCastException.
	 */
	public int compareTo(Object another) { return this.compareTitle((ListItem) another); }
	public Drawable getIcon() { return icon; }
}
