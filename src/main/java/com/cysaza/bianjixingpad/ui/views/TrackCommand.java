/*
 * Undo entry holding cloned track clips. release frees each clip through EditorUtil and empties
 * the list; a null list is skipped.
 */
package com.cysaza.bianjixingpad.ui.views;

import java.util.ArrayList;

import com.cysaza.bianjixingpad.core.EditorUtil;
import com.cysaza.bianjixingpad.effect.clip.Clip;

public class TrackCommand extends Command {
	
	public ArrayList clips = null;
	
	public void release()
	{
		super.release();
		
		if (clips != null)
		{
			for (int i=0, size = clips.size(); i<size; i++)
			{
				EditorUtil.releaseClip((Clip)clips.get(i));
			}
			clips.clear();
		}
	}
}
