/*
 * Keeps a VideoGrabber's playback flags, seek time and index; each call leaves exactly one of
 * playing, paused and stopped set, and startAt and pause change the flags under the object's lock.
 */
package com.cysaza.bianjixingpad.effect.process;

class PlaybackState
{
	final VideoGrabber grabber; // The outer instance

	private boolean playing;
	private boolean paused;
	private boolean stopped;
	private long seekTime;
	public int index;

	PlaybackState(VideoGrabber grabber)
	{
		this.grabber = grabber;
		playing = false;
		paused = false;
		stopped = true;
		seekTime = 0;
		index = 0;
	}

	public void startAt(long seekTime)
	{
		synchronized (this)
		{
			playing = true;
			paused = false;
			stopped = false;
			this.seekTime = seekTime;
		}
	}
	
	public boolean isPlaying()
	{
		return playing;
	}
	
	/**
	 * True only after pause() with no later stop() or startAt().
	 */
	public boolean isPaused()
	{
		return paused && !stopped;
	}
	
	public long getSeekTime()
	{
		return seekTime;
	}
	
	public void pause()
	{
		synchronized (this)
		{
		playing = false;
		paused = true;
		stopped = false;
		}
	}

	public void stop()
	{
		playing = false;
		paused = false;
		stopped = true;
	}
}
