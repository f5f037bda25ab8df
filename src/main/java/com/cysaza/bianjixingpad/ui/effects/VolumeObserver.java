/*
 * Watches the content it is registered for and, on each change, reads the music stream volume and
 * passes it to the target activity. setTarget chooses whether the target is cast to PlayerActivity
 * or QditorMainActivity; with no target, changes are ignored.
 */
package com.cysaza.bianjixingpad.ui.effects;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;

import com.cysaza.bianjixingpad.ui.activities.PlayerActivity;
import com.cysaza.bianjixingpad.ui.activities.QditorMainActivity;

public class VolumeObserver extends ContentObserver {

	public boolean isPlayer;
	int lastVolume;
	Context context;
	public Object target;
	public VolumeObserver(Context context, Handler handler) {
		super(handler);
		this.context = context;
		AudioManager am = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
		// lastVolume holds the music volume from construction only; onChange reads a fresh value
		// instead.
		lastVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	public void setTarget(Object target,boolean isPlayer)
	{
		this.target = target;
		this.isPlayer = isPlayer;
	}
	@Override
	public boolean deliverSelfNotifications() {
		return super.deliverSelfNotifications();
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		AudioManager am = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
		int current = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		if(target != null)
		{
			// isPlayer must match the target's real class, or the cast throws ClassCastException.
			if(isPlayer)
			{
				((PlayerActivity)target).setVolumeProgress(current);
			}
			else
			{
				((QditorMainActivity)target).setVolumeProgress(current);
			}
		
		}
	}
}
