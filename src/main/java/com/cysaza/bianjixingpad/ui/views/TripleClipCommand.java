/*
 * Clip command with a third clip returned as its output, plus start and end values that default to
 * -1. release frees the two base clips, then the extra one.
 */
package com.cysaza.bianjixingpad.ui.views;

import com.cysaza.bianjixingpad.core.EditorUtil;
import com.cysaza.bianjixingpad.effect.clip.Clip;

public class TripleClipCommand extends ClipCommand {
	/**
	 * Package-private; addTripleClipOp sets it.
	 */
	Clip extra = null;
	public int startValue = -1;
	public int endValue = -1;
	
	public void release()
	{
		super.release();
		
		if (extra != null)
		{
			EditorUtil.releaseClip(extra);
			extra = null;
		}
	}
	
	public TripleClipCommand()
	{
		super();
	}

	public Clip getOutput() {
		return extra;
	}

}
