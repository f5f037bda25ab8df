/*
 * Undo entry that holds up to two clips. release first runs the base release, then frees each
 * non-null clip through EditorUtil and nulls it, so a second call skips them.
 */
package com.cysaza.bianjixingpad.ui.views;

import com.cysaza.bianjixingpad.core.EditorUtil;
import com.cysaza.bianjixingpad.effect.clip.Clip;

public class ClipCommand extends Command {

	public Clip first = null;
	public Clip second = null;
	
	public ClipCommand()
	{
		
	}
	
	public void release()
	{
		super.release();
		
		if (first != null)
		{
			EditorUtil.releaseClip(first);
			first = null;
		}
		
		if (second != null)
		{
			EditorUtil.releaseClip(second);
			second = null;
		}
	}

	/**
	 * The base form has no output clip. TripleClipCommand overrides this to return its extra clip.
	 */
	public Clip getOutput() {
		return null;
	}
	
}
