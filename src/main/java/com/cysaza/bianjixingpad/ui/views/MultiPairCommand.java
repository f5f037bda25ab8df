/*
 * Clip command that also holds a list of clip pairs. release frees the two base clips, then both
 * clips of each pair, then empties the list while keeping the list object.
 */
package com.cysaza.bianjixingpad.ui.views;

import java.util.ArrayList;

import com.cysaza.bianjixingpad.core.EditorUtil;
import com.cysaza.bianjixingpad.effect.clip.Clip;

public class MultiPairCommand extends ClipCommand
{
	public int count = 1;
	public ArrayList pairs = null;
	
	public void release()
	{
		super.release();
		
		if ( pairs != null )
		{	
			for (int i=0; i<pairs.size(); i++)
			{
				EffectPair pair = (EffectPair) pairs.get(i);				
				if ( pair.first != null )
					EditorUtil.releaseClip(pair.first);
				if ( pair.second != null )
					EditorUtil.releaseClip(pair.second);
			}
			
			pairs.clear();
		}
	}
	
	/**
	 * pairs must be set first, as createMultiPairCommand does; with the null default this throws
	 * NullPointerException.
	 */
	public void addPair (Clip firstClip, Clip secondClip)
	{
		EffectPair pair = new EffectPair(firstClip, secondClip);
		pairs.add(pair);
	}
}
