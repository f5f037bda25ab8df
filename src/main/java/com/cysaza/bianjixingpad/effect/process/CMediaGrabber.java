/*
 * Abstract base that holds the playback state shared by media grabbers, plus native entry points
 * for opening, seeking, decoding audio and drawing or cropping video frames. Subclasses open a
 * native handle and then call start, which sets running and clears paused only while ready is set;
 * stop undoes both flags. seekAndResume records the position and unpauses before handing off to
 * the subclass's seekTo.
 */
package com.cysaza.bianjixingpad.effect.process;

import android.graphics.Bitmap;

import com.cysaza.bianjixingpad.core.bmp.BmpBase;

public abstract class CMediaGrabber {
    public long startTime;
    public BmpBase source;
    /**
     * Static, so these 100 entries are shared by every grabber instance.
     */
    public static int[] peaks = new int[100];
    public long durationMs = 0;
    public long positionMs = 0;
    public boolean paused = true;
    public boolean ready = true;
    public boolean looping = false;
    protected boolean running = false;
    /**
     * -1 marks that no native handle is open.
     */
    public int nativeHandle = -1;
    public Object lock = new Object();

    protected native int createVideoScreenInfo();

    protected native void deleteVideoScreenInfo(int screhdl);

    protected native void nativeClose(int playhdl);

    public native int nativeDrawBuffer(int screhdl, byte[] buffer, int width, int height, int xoff, int yoff);

    public native int nativeGetRGBThumb(Bitmap bitmap, int thumbWidth, int thumbHeight, byte[] resizeData, int width, int height, int hdl, int degree, int xoff, int yoff, int scrWidth, int scrHeight);

    protected native double nativeGetTotalTime(int screhdl);

    protected native int nativeOpenAudio(String fullpath, int perSecond);

    protected native int nativeSeek(int hdl, double time);

    public native int nativeSetCropRect(int hdl, int scrWidth, int scrHeight, int width, int roWidth, int height, int roHeight, int degree);

    protected native void nativeThreadStart(int screhdl);

    protected native int nativeUpdateAudio(int screhdl, double time, int offset, byte[] buffer);

    public abstract int seekTo(long timeMs);

    public static native int[] nativeGetAudioInfo(String filePath);

    public static native int[] nativeGetVideoInfo(String filePath);

    public boolean isReady() {
        return this.ready;
    }

    public int stop() {
        this.paused = true;
        this.running = false;
        return 0;
    }

    public long getDuration() {
        return this.durationMs;
    }

    public long seekAndResume(long seekTime) {
        this.positionMs = seekTime;
        this.paused = false;
        // positionMs and paused change even if the seek fails, in which case -1 is returned
        // instead of the time.
        return seekTo(seekTime) >= 0 ? seekTime : -1L;
    }

    public int pause() {
        this.paused = true;
        return 0;
    }

    public int resume() {
        this.paused = false;
        return 0;
    }

    public int start(String fullpath, long loadTime) {
        // A grabber that failed detection stays not ready, so start returns -1 without setting
        // running.
        if (!this.ready) {
            return -1;
        }
        this.startTime = loadTime;
        this.paused = false;
        this.running = true;
        return 0;
    }
}
