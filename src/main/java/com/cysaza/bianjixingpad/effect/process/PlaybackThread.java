package com.cysaza.bianjixingpad.effect.process;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.cysaza.bianjixingpad.core.MediaConfig;

import java.nio.ByteBuffer;

/**
 * Decodes the video loaded by a VideoGrabber (its MediaExtractor and MediaCodec) and hands each
 * decoded frame to the grabber's native screen entry through nativeDrawBuffer. While playing,
 * frames are paced against the wall clock from the position given to play(); a seek or pause
 * decodes up to the requested time and shows that one frame. The flags are kept in a
 * PlaybackState. The player calls play/pause/updateState on every frame, so a request close to
 * where the thread already is (within DRIFT_MS) changes nothing.
 */
class PlaybackThread extends Thread
{
    private static final long TIMEOUT_US = 10000;
    private static final long DRIFT_MS = 500;
    private static final long FRAME_MS = 50;

    private final VideoGrabber grabber;
    private final PlaybackState state;
    private final Object signal = new Object();
    private volatile boolean quit = false;
    private volatile boolean started = false;

    // Guarded by signal: a pending seek in microseconds, or -1.
    private long seekRequestUs = -1;

    // Media time (us) shown at wall-clock clockStartMs; playing frames are due relative to it.
    private volatile long clockBaseUs = 0;
    private volatile long clockStartMs = 0;
    private volatile long shownUs = -1;

    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    private boolean inputDone = false;
    private boolean outputDone = false;
    private byte[] frameData = null;
    private int width = 0;
    private int height = 0;
    private int cropLeft = 0;
    private int cropTop = 0;
    private int frameCount = 0;

    PlaybackThread(VideoGrabber grabber)
    {
        super("VideoPlayback");
        this.grabber = grabber;
        this.state = new PlaybackState(grabber);
    }

    /**
     * Waits, at most one second, until the started thread has entered its loop.
     */
    void welcome()
    {
        long end = System.currentTimeMillis() + 1000;
        synchronized (signal)
        {
            while (!started && isAlive())
            {
                long left = end - System.currentTimeMillis();
                if (left <= 0)
                    break;
                try
                {
                    signal.wait(left);
                } catch (InterruptedException e)
                {
                    return;
                }
            }
        }
    }

    /**
     * Ends the loop and waits for it; the grabber frees the codec afterwards.
     */
    void shutdown()
    {
        quit = true;
        synchronized (signal)
        {
            signal.notifyAll();
        }
        if (isAlive() && Thread.currentThread() != this)
        {
            try
            {
                join(2000);
            } catch (InterruptedException e)
            {
            }
        }
        state.stop();
    }

    /**
     * Asks for the frame at timeUs. Returns -1 once the thread has been shut down.
     */
    int seekTo(long timeUs)
    {
        if (quit)
            return -1;
        requestSeek(Math.max(0, timeUs));
        return 0;
    }

    void play(long msec)
    {
        // Past the end of a file that does not loop there is nothing to play: hold the last frame.
        if (grabber.loopPlayback != 1 && grabber.durationMs > 0 && msec >= grabber.durationMs)
        {
            pause(grabber.durationMs);
            return;
        }
        boolean near = state.isPlaying() && Math.abs(currentMs() - msec) < DRIFT_MS;
        if (!near)
        {
            synchronized (signal)
            {
                state.startAt(msec);
                seekRequestUs = Math.max(0, msec) * 1000;
                signal.notifyAll();
            }
        }
    }

    void pause(long msec)
    {
        boolean held = state.isPaused() && shownUs >= 0 && Math.abs(shownUs / 1000 - msec) < FRAME_MS;
        synchronized (signal)
        {
            state.pause();
            if (!held)
            {
                seekRequestUs = Math.max(0, msec) * 1000;
                signal.notifyAll();
            }
        }
    }

    /**
     * resume plays from pos (ms); pause holds the frame at pos; neither stops playing and shows the
     * frame at pos.
     */
    void updateState(boolean resume, boolean pause, long pos)
    {
        if (pause)
            pause(pos);
        else if (resume)
            play(pos);
        else
        {
            synchronized (signal)
            {
                if (state.isPlaying())
                    state.pause();
            }
            if (shownUs < 0 || Math.abs(shownUs / 1000 - pos) >= FRAME_MS)
                requestSeek(Math.max(0, pos) * 1000);
        }
    }

    private void requestSeek(long us)
    {
        synchronized (signal)
        {
            seekRequestUs = us;
            signal.notifyAll();
        }
    }

    private long currentMs()
    {
        return (clockBaseUs / 1000) + (System.currentTimeMillis() - clockStartMs);
    }

    @Override
    public void run()
    {
        synchronized (signal)
        {
            started = true;
            signal.notifyAll();
        }
        MediaConfig.logEvent("CVideoGrabber", "PlaybackThread start");
        try
        {
            while (!quit)
            {
                long seekUs;
                synchronized (signal)
                {
                    seekUs = seekRequestUs;
                    seekRequestUs = -1;
                }
                if (seekUs >= 0)
                {
                    decodeTo(seekUs);
                    continue;
                }
                if (state.isPlaying())
                {
                    if (!playStep())
                    {
                        // end of the stream: start again or hold the last frame
                        if (grabber.loopPlayback == 1)
                        {
                            state.startAt(0);
                            decodeTo(0);
                        } else
                        {
                            state.pause();
                        }
                    }
                } else
                {
                    synchronized (signal)
                    {
                        if (seekRequestUs < 0 && !quit)
                            signal.wait(20);
                    }
                }
            }
        } catch (InterruptedException e)
        {
        } catch (Exception e)
        {
            MediaConfig.logError("CVideoGrabber", "PlaybackThread err=" + e.toString());
        }
        state.stop();
        MediaConfig.logEvent("CVideoGrabber", "PlaybackThread end");
    }

    /**
     * Feeds one sample to the codec if it takes one. Returns false when nothing is left to feed.
     */
    private boolean feed()
    {
        MediaCodec decoder = grabber.decoder;
        MediaExtractor extractor = grabber.extractor;
        if (inputDone || decoder == null || extractor == null)
            return false;
        int inputIndex = decoder.dequeueInputBuffer(TIMEOUT_US);
        if (inputIndex >= 0)
        {
            ByteBuffer buffer = decoder.getInputBuffer(inputIndex);
            int size = buffer == null ? -1 : extractor.readSampleData(buffer, 0);
            if (size < 0)
            {
                decoder.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                inputDone = true;
            } else
            {
                decoder.queueInputBuffer(inputIndex, 0, size, extractor.getSampleTime(), 0);
                extractor.advance();
            }
        }
        return true;
    }

    /**
     * Returns the index of a decoded frame, -1 when none is ready yet, or -2 at the end of the
     * stream. Format changes are taken here.
     */
    private int drain()
    {
        MediaCodec decoder = grabber.decoder;
        int outIndex = decoder.dequeueOutputBuffer(info, TIMEOUT_US);
        if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED)
        {
            takeFormat(decoder.getOutputFormat());
            return -1;
        }
        if (outIndex < 0)
            return -1;
        if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0)
            outputDone = true;
        if (outputDone && info.size <= 0)
        {
            decoder.releaseOutputBuffer(outIndex, false);
            return -2;
        }
        return outIndex;
    }

    private void takeFormat(MediaFormat format)
    {
        width = format.getInteger(MediaFormat.KEY_WIDTH);
        height = format.getInteger(MediaFormat.KEY_HEIGHT);
        int cropWidth = width;
        int cropHeight = height;
        cropLeft = 0;
        cropTop = 0;
        if (format.containsKey("crop-left") && format.containsKey("crop-right"))
        {
            cropLeft = format.getInteger("crop-left");
            cropWidth = format.getInteger("crop-right") - cropLeft + 1;
        }
        if (format.containsKey("crop-top") && format.containsKey("crop-bottom"))
        {
            cropTop = format.getInteger("crop-top");
            cropHeight = format.getInteger("crop-bottom") - cropTop + 1;
        }
        grabber.nativeSetCropRect(grabber.videoScreenIndex, width, height, width, cropWidth, height, cropHeight,
                grabber.rotation < 0 ? 0 : grabber.rotation);
    }

    private void show(int outIndex)
    {
        MediaCodec decoder = grabber.decoder;
        ByteBuffer buffer = decoder.getOutputBuffer(outIndex);
        if (buffer != null && info.size > 0)
        {
            if (frameData == null || frameData.length < info.size)
                frameData = new byte[info.size];
            buffer.position(info.offset);
            buffer.get(frameData, 0, info.size);
            grabber.nativeDrawBuffer(grabber.videoScreenIndex, frameData, width, height, cropLeft, cropTop);
        }
        shownUs = info.presentationTimeUs;
        grabber.positionMs = info.presentationTimeUs / 1000;
        decoder.releaseOutputBuffer(outIndex, false);
    }

    /**
     * Seeks to the sync frame before targetUs and decodes up to targetUs, showing that frame. The
     * play clock restarts there.
     */
    private void decodeTo(long targetUs) throws InterruptedException
    {
        MediaCodec decoder = grabber.decoder;
        MediaExtractor extractor = grabber.extractor;
        if (decoder == null || extractor == null)
            return;
        if (grabber.durationMs > 0)
            targetUs = Math.min(targetUs, grabber.durationMs * 1000);
        extractor.seekTo(targetUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        decoder.flush();
        inputDone = false;
        outputDone = false;
        // A few hundred rounds without reaching the target end the attempt.
        for (int rounds = 0; rounds < 300 && !quit; rounds++)
        {
            feed();
            int outIndex = drain();
            if (outIndex == -2)
                break;
            if (outIndex < 0)
                continue;
            if (info.presentationTimeUs >= targetUs || inputDone)
            {
                show(outIndex);
                break;
            }
            decoder.releaseOutputBuffer(outIndex, false);
            synchronized (signal)
            {
                // a newer seek replaces this one
                if (seekRequestUs >= 0)
                    return;
            }
        }
        clockBaseUs = targetUs;
        clockStartMs = System.currentTimeMillis();
    }

    /**
     * Decodes and shows the next frame when it is due. Returns false at the end of the stream.
     */
    private boolean playStep() throws InterruptedException
    {
        MediaCodec decoder = grabber.decoder;
        if (decoder == null)
            return false;
        if (outputDone)
            return false;
        feed();
        int outIndex = drain();
        if (outIndex == -2)
            return false;
        if (outIndex < 0)
            return true;
        long dueMs = clockStartMs + (info.presentationTimeUs - clockBaseUs) / 1000;
        synchronized (signal)
        {
            long wait = dueMs - System.currentTimeMillis();
            while (wait > 0 && !quit && seekRequestUs < 0 && state.isPlaying())
            {
                signal.wait(wait);
                wait = dueMs - System.currentTimeMillis();
            }
        }
        frameCount++;
        // Large videos (frameSkip 2) leave out every second frame; 9999 leaves out none in practice.
        if (grabber.frameSkip > 1 && grabber.frameSkip < 9999 && frameCount % grabber.frameSkip == 0)
        {
            decoder.releaseOutputBuffer(outIndex, false);
            shownUs = info.presentationTimeUs;
        } else
        {
            show(outIndex);
        }
        return !outputDone;
    }
}
