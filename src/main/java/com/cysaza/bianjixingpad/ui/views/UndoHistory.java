/*
 * Bounded stack of undo commands, with the oldest at index 0 and the newest at the end. Each add
 * method wraps its clips in a matching command and pushes it. Pushing releases and drops the
 * oldest entries so at most ten remain. peek reads the top and pop removes it without releasing,
 * while createMultiPairCommand only builds a command for the caller to fill and push.
 */
package com.cysaza.bianjixingpad.ui.views;

import java.util.ArrayList;

import com.cysaza.bianjixingpad.core.EditorUtil;
import com.cysaza.bianjixingpad.effect.clip.Clip;
import com.cysaza.bianjixingpad.effect.clip.EffectClip;
import com.cysaza.bianjixingpad.player.Track;

public class UndoHistory
{
	
	final int maxUndoSize = 10;
	public ArrayList commands = new ArrayList();
	
	public UndoHistory ()
	{
		
	}
	
	/**
	 * Empties the list without calling release on any command.
	 */
	public void clear()
	{
		if (commands != null)
			commands.clear();
	}
	
	/**
	 * Clones each clip of one track group. Value 0 copies tracks 0 and 1, 1 copies tracks 2 and 3,
	 * and 2 copies track 4; any other value pushes an empty command. The array must reach the
	 * chosen indices.
	 */
	public void addTrackClips ( int isVideoTrack, Track[] tracks )
	{
		TrackCommand cmd = new TrackCommand();
		cmd.type = Command.TRACK;
		cmd.clips = new ArrayList();	
		
		if ( isVideoTrack == 0 )
		{
			for (int i=0; i<2; i++)
			{
				for (int j=0; j<tracks[i].clips.size(); j++)
				{
					// Clips of track 0 are cast to EffectClip, and their transitionIndex is copied
					// from the source after cloning.
					if ( i == 0 )
					{
						EffectClip clip = (EffectClip)EditorUtil.cloneClip((Clip)tracks[i].clips.get(j), false, false);
						clip.transitionIndex = ((EffectClip)tracks[i].clips.get(j)).transitionIndex;
						cmd.clips.add(clip);
					}
					else
					{
						Clip clip = EditorUtil.cloneClip((Clip)tracks[i].clips.get(j), false, false);
						cmd.clips.add(clip);
					}
				}
			}
		}
		else if ( isVideoTrack == 1 )
		{
			for (int i=2; i<4; i++)
			{
				for (int j=0; j<tracks[i].clips.size(); j++)
				{
					Clip clip = EditorUtil.cloneClip((Clip)tracks[i].clips.get(j), false, false);
					cmd.clips.add(clip);
				}
			}
		}
		else if ( isVideoTrack == 2)
		{
			for (int j=0; j<tracks[4].clips.size(); j++)
			{
				Clip clip = EditorUtil.cloneClip((Clip)tracks[4].clips.get(j), false, false);
				cmd.clips.add(clip);
			}
		}
		
		pushCommand(cmd);
	}
	
	/**
	 * The clips are stored as given, not cloned. They are released when the command is evicted or
	 * clearAndRelease runs.
	 */
	public void addClipOp (Clip srcClip, Clip dstClip, int type)
	{
		ClipCommand cmd = new ClipCommand();
		cmd.first = srcClip;
		cmd.second = dstClip;
		cmd.type = type;
		
		pushCommand(cmd);
	}
	
	public void addTripleClipOp (Clip firstClip, Clip secondClip, Clip extraClip, int type, int startValue, int endValue)
	{
		TripleClipCommand cmd = new TripleClipCommand();
		cmd.first = firstClip;
		cmd.second = secondClip;
		cmd.type = type;
		cmd.startValue = startValue;
		cmd.endValue = endValue;
		cmd.extra = extraClip;
		
		pushCommand(cmd);
	}	
	
	public void pushCommand (Command cmd)
	{
		// Drop and release the oldest entries so the history stays bounded
		for (int i=commands.size(); i>maxUndoSize - 1; i--)
		{
			Command tmpCmd = (Command) commands.get(0);
			tmpCmd.release();
			commands.remove(0);
		}
		
		// After the loop at most nine entries remain, so the add leaves no more than ten. For
		// example, ten entries shrink to nine with one release, then grow back to ten.
		commands.add(cmd);
	}
	
	public MultiPairCommand createMultiPairCommand (Clip first, Clip second, int count)
	{
		MultiPairCommand cmd = new MultiPairCommand();
		cmd.count = count;
		cmd.first = first;
		cmd.second = second;
		cmd.type = Command.DUAL_MULTI;
		cmd.pairs = new ArrayList();
		
		return cmd;
	}
	
	/**
	 * Unlike clear, this releases every command's clips before emptying the list.
	 */
	public void clearAndRelease ()
	{
		if (commands != null)
		{
			for (int i=0, size = commands.size(); i<size; i++)
			{
				Command cmd = (Command) commands.get(i);
				cmd.release();
			}
			
			commands.clear();
		}
	}
	
	/**
	 * Throws IndexOutOfBoundsException on an empty history, so check isEmpty first.
	 */
	public Command peek ()
	{
		return (Command) commands.get(commands.size()-1);
	}
	
	/**
	 * Removes without releasing, so the caller owns the popped command's clips. Also throws when
	 * empty.
	 */
	public void pop()
	{
		commands.remove(commands.size()-1);	
	}
	
	public boolean isEmpty()
	{
		if (commands.size() == 0)
			return true;
		
		return false;
	}
}
