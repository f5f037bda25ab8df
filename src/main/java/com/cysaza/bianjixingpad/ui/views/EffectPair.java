/*
 * Plain holder of two clips stored as given. MultiPairCommand keeps a list of these and releases
 * both clips of each.
 */
package com.cysaza.bianjixingpad.ui.views;

import com.cysaza.bianjixingpad.effect.clip.Clip;

public class EffectPair {
	public Clip first;
	public Clip second;
	
	public EffectPair (Clip first, Clip second)
	{
		this.first = first;
		this.second = second;
	}
}
