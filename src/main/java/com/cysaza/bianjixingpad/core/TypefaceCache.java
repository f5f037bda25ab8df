/*
 * Loads typefaces from font file paths, falling back to the default normal typeface when the name
 * is null or loading throws. It holds at most one entry.
 */
package com.cysaza.bianjixingpad.core;

import android.graphics.Typeface;

import java.util.HashMap;

public class TypefaceCache {
	private HashMap cache = new HashMap();

	TypefaceCache()
	{
	}
	
	public Typeface getTypeface(String name)
	{
		Typeface typeface;
		if ( cache.containsKey(name) )
			typeface = (Typeface) cache.get(name);
		else
		{
			try {
				// HashMap accepts a null key, so the null-name default is cached like any other
				// name.
				typeface = name == null ? Typeface.defaultFromStyle(Typeface.NORMAL) : Typeface.createFromFile(name);
			}
			catch ( Exception ex )
			{
				typeface = Typeface.defaultFromStyle(Typeface.NORMAL);
			}
			// only the most recently used typeface is kept
			clear();
			cache.put(name, typeface);
		}
		
		return typeface;
	}
	
	public void clear()
	{
		cache.clear();
	}
}
