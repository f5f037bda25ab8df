/*
 * Opens an audio file through native decoding, records its duration and pulls decoded data into a
 * FrameCache. open recognizes the file by its extension (or skips that step), opens a native
 * handle, reads the total time and starts the native thread, and only then marks the grabber
 * running; pullAudio and seekTo refuse to work before that. stop closes the handle, and reset also
 * forgets the cached format so the next open detects it again. outputFormat is fixed at 16-bit
 * stereo 44.1 kHz.
 */
package com.cysaza.bianjixingpad.effect.process;

import android.media.MediaMetadataRetriever;

import com.cysaza.bianjixingpad.core.FrameCache;
import com.cysaza.bianjixingpad.core.MediaConfig;
import com.cysaza.bianjixingpad.core.bmp.HeaderBlock;

import java.io.IOException;

public class AudioGrabber extends CMediaGrabber {

	public HeaderBlock sourceFormat = new HeaderBlock();
	public HeaderBlock outputFormat = new HeaderBlock();
	public long formatIndex = -1;

	@Override
	public int stop() {
		// A zero durationMs is taken to mean nothing is open, so stop returns without touching the
		// native handle.
		if (this.durationMs == 0) {
			return 0;
		}
		int stop = super.stop();
		nativeClose(this.nativeHandle);
		this.nativeHandle = -1;
		this.durationMs = 0;
		return stop;
	}

	@Override
	public int seekTo(long loadTime) {
		double d = 0.0d;
		if (!(this.ready && this.running)) {
			return -1;
		}
		// Negative times are clamped to 0, and milliseconds become seconds for native code, so
		// 2500 becomes 2.5.
		if (loadTime >= 0) {
			d = loadTime;
		}
		return nativeSeek(this.nativeHandle, d / 1000.0d);
	}

	/**
	 * Stops the grabber and forgets the opened file and its detected format, so that the next
	 * open detects a new file afresh.
	 */
	public void reset() {
		stop();
		this.formatIndex = -1;
		this.durationMs = 0;
		this.positionMs = 0;
		this.nativeHandle = -1;
		this.ready = true;
	}

	public int open(String fullpath, long loadTime, boolean skipDetection) {
		int res = -1;
		if (this.running) {
			// When already running, only the base bookkeeping restarts with the new load time; the
			// native handle is not reopened.
			return super.start(fullpath, loadTime);
		}
		if (!this.ready) {
			return res;
		}
		if (skipDetection) {
			// Skipping detection forces format index 1 instead of matching the extension.
			this.formatIndex = 1L;
		} else {
			this.formatIndex = detectFormat(fullpath);
			if (this.formatIndex == -1) {
				// Clearing ready makes later open and start calls fail until reset sets it again.
				this.ready = false;
				return res;
			}
		}
		try {
			this.nativeHandle = nativeOpenAudio(fullpath, 0);
		} catch (Exception e) {
			return res;
		}
		if (this.nativeHandle < 0) {
			return res;
		}
		// Native total time is in seconds, so 3.25 gives a durationMs of 3250.
		this.durationMs = (long) (nativeGetTotalTime(this.nativeHandle) * 1000.0d);
		nativeThreadStart(this.nativeHandle);
		res = super.start(fullpath, loadTime);
		return res;
	}

	public int readDuration(String fullpath, boolean skipDetection) throws IOException {
		int res = -1;
		if (skipDetection) {
			this.formatIndex = 1L;
		} else {
			this.formatIndex = detectFormat(fullpath);
			if (this.formatIndex == -1) {
				this.ready = false;
				return res;
			}
		}
		MediaMetadataRetriever mmr = null;
		try {
			mmr = new MediaMetadataRetriever();
			mmr.setDataSource(fullpath);
			// Key 9 is MediaMetadataRetriever.METADATA_KEY_DURATION, a millisecond string; a null
			// or non-numeric value throws, and the method then returns -1.
			String time = mmr.extractMetadata(9);
			res = Integer.parseInt(time);
		} catch (Exception e) {
			if (mmr != null) {
				mmr.release();
			}
			return res;
		}
		mmr.release();
		this.durationMs = (long) (res);
		return res;
	}

	public AudioGrabber() {
		this.outputFormat.sampleRate = 44100;
		this.outputFormat.bitsPerSample = 16;
		this.outputFormat.channels = 2;
		// blockAlign = 16 * 2 / 8 = 4 bytes per frame, and byteRate = 4 * 44100 = 176400 bytes per
		// second.
		this.outputFormat.blockAlign = (short) (this.outputFormat.bitsPerSample * this.outputFormat.channels / 8);
		this.outputFormat.byteRate = this.outputFormat.blockAlign * this.outputFormat.sampleRate;
	}

	public long pullAudio(long loadTime, FrameCache frameCache, Object obj, boolean interlace) {
		if (!this.ready || !this.running) {
			return -1;
		}
		long file_offset = loadTime;
		if (loadTime < 0) {
			file_offset = 0;
		}
		long timestamp;
		if (frameCache != null) {
			// The cache's timestamp, narrowed to int, is passed as the native offset argument
			// alongside the cache's data buffer.
			timestamp = this.nativeUpdateAudio(this.nativeHandle, (double) file_offset / 1000.0d, (int)frameCache.timestamp, frameCache.data);
			// A result of -2 triggers a seek to the requested time and resets the cache timestamp,
			// and -2 is still returned to the caller.
			if (timestamp == -2) {
				this.nativeSeek(this.nativeHandle, (double) file_offset / 1000.0d);
				frameCache.timestamp = 0;
			} else if (timestamp >= 0) {
				frameCache.timestamp = timestamp;
				timestamp = 0;
			}
		} else {
			timestamp = 0;
		}
		return timestamp;
	}

	// Returns the index of the file's three-letter extension in the known audio extensions, or -1.
	long detectFormat(String name) {
		// A cached index wins, so a forced or earlier result is reused until reset clears it.
		if (this.formatIndex != -1) {
			return this.formatIndex;
		}
		if (name.length() < 4) {
			return -1;
		}
		String name2 = name.toLowerCase();
		int i = 0;
		while (i < MediaConfig.audioExtensions.length) {
			// Only the last three characters are compared, after lower-casing, so "song.MP3"
			// matches an entry "mp3".
			if (name2.substring(name2.length() - 3, name2.length()).contentEquals(MediaConfig.audioExtensions[i])) {
				return i;
			}
			i++;
		}
		return -1;
	}
}
