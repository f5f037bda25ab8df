/*
 * Pulls single frames from video files into caller bitmaps and prepares MediaCodec playback for a
 * PlaybackThread. load picks a listed video track, also requires a listed audio track, starts a
 * decoder that outputs to buffers and hands this grabber to the thread. seekTo, setPlaying and
 * setPlaybackState then forward to that thread, and stop releases the retriever, thread, decoder
 * and extractor before the inherited stop. getFrame and drawFrame choose by SDK level between
 * grabFrame, which draws a MediaMetadataRetriever frame, and a MediaCodec path that converts one
 * decoded frame with nativeGetRGBThumb. The inherited running, ready and durationMs gate and bound
 * these calls.
 */
package com.cysaza.bianjixingpad.effect.process;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;

import com.cysaza.bianjixingpad.core.BitmapUtils;
import com.cysaza.bianjixingpad.core.EditorUtil;
import com.cysaza.bianjixingpad.core.FrameCache;
import com.cysaza.bianjixingpad.core.MediaConfig;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class VideoGrabber extends CMediaGrabber
{
    /**
     * Filled by load through getFrameSkip, which returns 2, 1 or 9999 depending on width and the
     * level passed.
     */
    int frameSkip;
    int videoScreenIndex;
    /**
     * load stores 1 when bLoop is true, else 0.
     */
    int loopPlayback;// boolean
    MediaExtractor extractor = null;
    MediaCodec decoder = null;
    /**
     * Created by load only after the decoder has started; setPlaybackState calls it with no null
     * or running check, so it needs a load that got that far.
     */
    private PlaybackThread playbackThread = null;    
    /**
     * Opened by load on the source URL and kept until stop releases it and sets it to null; load's
     * width rejection and extractor failure release it at once.
     */
    public MediaMetadataRetriever retriever = null;

    int screenWidth = 0;
    public long position = 0;
    public long frameTime = 0;

    int lastIndex = -1;
    /**
     * Holds -1 until setRotation or setRotationAt stores a caller value.
     */
    int rotation = -1;
    /**
     * Set by load once the ready and extension checks pass; drawFrame decodes from this path, so
     * it reflects the last such load.
     */
    private String sourcePath = "";

    /**
     * Decodes one frame near msec with a MediaCodec and converts it into bitmap; returns true only
     * when nativeGetRGBThumb reports a positive result, and false on setup or loop exceptions or
     * when no frame arrives within the round limit.
     */
    private boolean decodeThumbnail(String videopath, Bitmap bitmap, long msec)
    {
        MediaExtractor extractor = null;
        MediaFormat format;
        String mime;
        try
        {
            extractor = new MediaExtractor();
            // A failing data source releases the extractor and returns false before any decoder
            // exists.
            extractor.setDataSource(videopath);

            format = null;
            mime = "";
        } catch (Exception e)
        {
            MediaConfig.logError("CVideoGrabber", "getThumb MediaExtractor Exception path=" + videopath);
            if (extractor != null)
                extractor.release();
            return false;
        }

        // Selects the first track whose MIME starts with video/; with none, format stays null and
        // mime stays empty going into decoder creation.
        for (int i = 0; i < extractor.getTrackCount(); i++)
        {
            format = extractor.getTrackFormat(i);
            mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith("video/"))
            {
                // Asks for input buffers of width×height bytes; 1280×720 gives 921,600.
                format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, format.getInteger(MediaFormat.KEY_WIDTH) * format.getInteger(MediaFormat.KEY_HEIGHT));
                extractor.selectTrack(i);
                break;
            }
        }

        MediaCodec decoder;
        try
        {
            decoder = MediaCodec.createDecoderByType(mime);
        } catch (IOException e)
        {
            // sneakyThrow rethrows the IOException unchecked, so this method needs no throws
            // clause and the exception reaches the caller as it is.
            throw sneakyThrow(e);
        }
        // No surface is given, so decoded frames land in output ByteBuffers that the default
        // branch copies.
        decoder.configure(format, null, null, 0);
        decoder.start();

        // Indexed by the dequeue calls; the output array is fetched again when the decoder reports
        // that its buffers changed.
        ByteBuffer[] inputBuffers = decoder.getInputBuffers();
        ByteBuffer[] outputBuffers = decoder.getOutputBuffers();
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

        byte[] data = null;
        int chunkSize = 0;
        int tmpsize = 0;

        // Each dequeue waits at most 10 ms.
        long timeoutUs = 10000;

        boolean sawEOS = false;

        int frameWidth = 0;
        int frameHeight = 0;
        int cropLeft = 0;
        int cropRight = 0;
        int cropTop = 0;
        int cropBottom = 0;
        int colorFormat = 0;
        int limit = 0;
        boolean bOK = false;
        int haveDecodeFrameCount = 0;
        // Size of the first output buffer, kept for the planar height estimate in the
        // format-changed case.
        if (outputBuffers.length > 0)
            limit = outputBuffers[0].limit();

        long seekUs = msec * 1000;//ms to us
        // Seeks only past half a second: msec 2000 becomes 2,000,000 µs and jumps to the nearest
        // sync sample, while msec 300 decodes from the start of the file.
        if (seekUs > 500000)
        {
            extractor.seekTo(seekUs, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
        }

        // give up after about 100 rounds without a decoded frame
        while (!sawEOS && haveDecodeFrameCount <= 100)
        {
            // Counts rounds rather than frames; starting from 0 the loop runs at most 101 rounds,
            // each with up to two 10 ms waits.
            haveDecodeFrameCount++;
            try
            {
                int inputIndex = decoder.dequeueInputBuffer(timeoutUs);
                if (inputIndex >= 0)
                {
                    ByteBuffer buffer = inputBuffers[inputIndex];
                    chunkSize = extractor.readSampleData(buffer, 0);

                    // A negative size means no samples remain; the loop ends without queueing an
                    // end-of-stream flag to the decoder.
                    if (chunkSize < 0)
                        sawEOS = true;
                    else
                    {
                        // The sample's own timestamp is passed as the presentation time before the
                        // extractor moves to the next sample.
                        decoder.queueInputBuffer(inputIndex, 0, chunkSize, extractor.getSampleTime(), 0);
                        extractor.advance();
                    }
                }

                // Output is polled every round, even when no input buffer was free.
                int outIndex = decoder.dequeueOutputBuffer(bufferInfo, timeoutUs);
                switch (outIndex)
                {
                    case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                        outputBuffers = decoder.getOutputBuffers();
                        break;
                    // This case allocates data, which the default branch reads; if a frame buffer
                    // came first, the resulting exception ends the method with false.
                    case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                        {
                            MediaFormat outputFormat = decoder.getOutputFormat();
                            frameWidth = outputFormat.getInteger(MediaFormat.KEY_WIDTH);
                            frameHeight = outputFormat.getInteger(MediaFormat.KEY_HEIGHT);
                            // A decoder may leave out the crop, slice-height and stride keys:
                            // the frame then fills the whole buffer.
                            cropLeft = outputFormat.containsKey("crop-left") ? outputFormat.getInteger("crop-left") : 0;
                            // The defaults are width−1 and height−1 because crop bounds are
                            // inclusive pixel indices.
                            cropRight = outputFormat.containsKey("crop-right") ? outputFormat.getInteger("crop-right") : frameWidth - 1;
                            cropTop = outputFormat.containsKey("crop-top") ? outputFormat.getInteger("crop-top") : 0;
                            cropBottom = outputFormat.containsKey("crop-bottom") ? outputFormat.getInteger("crop-bottom") : frameHeight - 1;
                            colorFormat = outputFormat.getInteger(MediaFormat.KEY_COLOR_FORMAT);
                            int sliceHeight = outputFormat.containsKey("slice-height") ? outputFormat.getInteger("slice-height") : frameHeight;
                            int stride = outputFormat.containsKey("stride") ? outputFormat.getInteger("stride") : frameWidth;

                            // For planar output the size formula width×height×3/2 is solved for
                            // height after rounding down to a multiple of 16: 1,382,400 bytes at
                            // width 1280 gives 1,382,400×2/3840 = 720.
                            if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar)
                            {
                                // derive the frame height from the aligned output buffer size
                                limit = limit >> 4 << 4;
                                frameHeight = limit * 2 / (frameWidth * 3);
                            } 
                            else if (colorFormat == 2130706433 || colorFormat == 2141391876)
                            {
                                // For these two format codes the padded slice height serves as the
                                // frame height.
                                frameHeight = sliceHeight;
                            }
                            // Three bytes per two pixels: 1280×720 needs 1,382,400 bytes.
                            int frameSize = frameWidth * frameHeight * 3 >> 1;
                            // For this format code the size comes from stride and slice height at
                            // two bytes each instead.
                            if (colorFormat == 2141391875)
                                frameSize = sliceHeight * stride * 2;
                            // The copy array only grows, so a later smaller format reuses the
                            // larger array.
                            if (tmpsize < frameSize)
                            {
                                data = new byte[frameSize];
                                tmpsize = frameSize;
                            }
                        }
                        break;
                    case MediaCodec.INFO_TRY_AGAIN_LATER:
                        // No output yet; the loop goes on to the next round.
                        break;
                    default:
                        {
                            ByteBuffer buffer = outputBuffers[outIndex];
                            // Copies no more than the array holds, even if the decoder's buffer is
                            // larger.
                            int tmplen = Math.min(data.length, buffer.limit());
                            buffer.get(data, 0, tmplen);
                            // Passes the raw frame with its crop and colour format plus the
                            // bitmap's width and height; only a positive result counts as success.
                            if (nativeGetRGBThumb(bitmap, bitmap.getWidth(), bitmap.getHeight(), data, tmplen, frameWidth, frameHeight,
                                cropLeft, cropRight, cropTop, cropBottom, colorFormat) > 0)
                                bOK = true;
                            ((Buffer) buffer).clear();
                            // The buffer goes back to the decoder unrendered, since there is no
                            // surface.
                            decoder.releaseOutputBuffer(outIndex, false);
                            // Ends the loop after the first frame, whether or not the conversion
                            // succeeded.
                            sawEOS = true;
                            break;
                        }
                }
            }  catch (Exception e)
            {
                MediaConfig.logError("CVideoGrabber","getThumb Exception videopath= "+ videopath + ", err=" + e.toString());
                // Any exception releases all three objects, ignoring further failures, and reports
                // false.
                try { extractor.release(); decoder.stop(); decoder.release(); } catch (Exception e2) { }
                return false;
            }
        }
        // The loop ends only when one of these holds, so this release runs on every normal exit.
        if (sawEOS || haveDecodeFrameCount > 100)
            try {
                extractor.release();
                decoder.stop();
                decoder.release();
            } catch (Exception e)
            {
            }
        return bOK;
    }

    /**
     * Finds the first decoder listing video/mp4v-es and returns false if there is none; otherwise
     * returns false only when its colour formats include one from the first case group and none
     * from the second. A decoder listing only COLOR_FormatYUV420Planar gives false, adding
     * COLOR_FormatYUV420SemiPlanar gives true, and one listing neither group gives true.
     */
    public static boolean isMp4vSupported()
    {
        boolean bSupport = true;
        MediaCodecInfo mcinfo = null;

        int numCodecs = MediaCodecList.getCodecCount();
        // The loop stops as soon as a match is stored, so later decoders are not checked.
        for (int i = 0; i < numCodecs && mcinfo == null; i++)
        {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);

            if (codecInfo.isEncoder())
                continue;

            String[] types = codecInfo.getSupportedTypes();
            boolean found = false;

            for (int j = 0; j < types.length && !found; j++)
            {
                if (types[j].equals("video/mp4v-es"))
                    found = true;
            }

            if (!found)
                continue;

            if (mcinfo == null)
                mcinfo = codecInfo;
        }

        if (mcinfo == null)
            bSupport = false;
        else
        {
            // Only the first matched decoder's capabilities are examined.
            MediaCodecInfo.CodecCapabilities capabilities = mcinfo.getCapabilitiesForType("video/mp4v-es");
            boolean hasOMXTI420Semi = false;
            boolean hasOMXTI420Planar = false;

            for (int i = 0; i < capabilities.colorFormats.length; i++)
            {
                switch (capabilities.colorFormats[i])
                {
                    case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
                    case MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar:
                        hasOMXTI420Semi = true;
                        break;
                    case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
                    case MediaCodecInfo.CodecCapabilities.COLOR_FormatYCbYCr:
                    case 2130706433:
                    case 2141391875:
                        hasOMXTI420Planar = true;
                        break;
                }
            }

            // Equivalent to !hasOMXTI420Semi || hasOMXTI420Planar.
            bSupport = !hasOMXTI420Semi || hasOMXTI420Semi && hasOMXTI420Planar;
        }
        return bSupport;
    }

    /**
     * Releases the retriever, shuts down the playback thread, then stops and releases the decoder
     * and the extractor, each in its own try so one failure does not skip the rest; it then
     * removes the screen info load created and returns the inherited stop's result.
     */
    @Override
    public int stop() // override
    {
        MediaConfig.logEvent("CVideoGrabber", "CVideoGrabber::Unload s, m_nVideoScreenIndex = " + videoScreenIndex);

        if (retriever != null)
        {
            try
            {
                retriever.release();
                retriever = null;
            } catch (Exception  e)
            {
            }
        }
        if (playbackThread != null)
            playbackThread.shutdown();

        if (decoder != null)
        {
            try
            {
                decoder.stop();
                decoder.release();
            } catch (Exception e)
            {
            }
        }

        if (extractor != null)
        {
            try
            {
                extractor.release();
                extractor = null;
            } catch (Exception e)
            {
            }
        }

        // Uses the index load obtained from createVideoScreenInfo.
        deleteVideoScreenInfo(videoScreenIndex);

        MediaConfig.logEvent("CVideoGrabber", "CVideoGrabber::Unload e");
        return super.stop();
    }

    /**
     * Returns -1 when nothing is running; otherwise clamps msec to 0..durationMs, converts to
     * microseconds and returns the thread's result. With durationMs 60000 and msec 75000, the
     * thread receives 60,000,000.
     */
    @Override
    public int seekTo(long msec) // override
    {
        int ret = 0;
        if ( !running )
            ret = -1;
        else
        {
            long seek_time = msec;

            if (seek_time > durationMs)
                seek_time = durationMs;
            if (seek_time < 0)
                seek_time = 0;

            ret = playbackThread.seekTo(seek_time * 1000);
        }

        return ret;
    }
    
    /**
     * Widths over 1000 with a level above 22 give 2, widths 601 to 1000 with a level above 28 give
     * 1, and anything else gives 9999. load passes 25, so a 1280-wide video gets 2 and an 800-wide
     * one gets 9999.
     */
    private int getFrameSkip(int nVWidth, int nVHeight, int nAPILevel)
    {
        if (nVWidth > 1000)
        {
            if (nAPILevel > 22)
                return 2;
            if (nAPILevel > 28)
                return 1;
        } 
        else if (nVWidth > 600)
        {
            if (nAPILevel > 28)
                return 1;
        }
        return 9999;
    }

    /**
     * Lowercases the name and compares its last three characters with each videoExtensions entry,
     * returning the first matching index or -1; names under four characters return -1, and only
     * three-character entries can match. clip.MP4 is compared as mp4.
     */
    @SuppressLint("DefaultLocale")
    private long GetVideoTypeIndex(String fileName)
    {
        if (fileName.length() >= 4)
        {
            String filename = fileName.toLowerCase();              
            for (int index = 0; index < MediaConfig.videoExtensions.length; index++)
            {
                String ext = MediaConfig.videoExtensions[index];

                String end = filename.substring(filename.length() - 3, filename.length());
                if (end.contentEquals(ext))
                    return index;
            }
            
        }
        return -1;
    }
    
    /**
     * Draws the retriever's frame at seektime ms into bitmap and returns the duration in ms;
     * returns -1 for a null bitmap, a side over 1280 or a metadata, frame or drawing error, -4 for
     * an unknown extension and -2 for videos under 3000 ms.
     */
    private long grabFrame(String videopath, Bitmap bitmap, long seektime)
    {
        long retval = -1;
        if (bitmap == null)
            return retval; 
        // The extension check comes before any file access.
        if (GetVideoTypeIndex(videopath) < 0)
        {
            MediaConfig.logError("CVideoGrabber", "GetMediaFrame CheckVideoType err, path=" + videopath);
            retval = -4;
            return retval;
        }

        String durationMs;
        String videoW;
        String videoH;
        String orientation;
        int nOrientation = 0;
        MediaMetadataRetriever mmr = null;
        try
        {
            mmr = new MediaMetadataRetriever();
            mmr.setDataSource(videopath);
            videoW = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            videoH = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);

            durationMs = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            orientation = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            // A missing width or height skips its check; a non-numeric one throws and ends in the
            // catch with -1.
            if ((videoW != null && Integer.parseInt(videoW) > 1280))
            {
                mmr.release();
                MediaConfig.logError("CVideoGrabber", "GetMediaFrame path=" + videopath + ",videoW small=" + videoW);
                return -1;
            }

            if ((videoH != null && Integer.parseInt(videoH) > 1280))
            {
                mmr.release();
                MediaConfig.logError("CVideoGrabber", "GetMediaFrame path=" + videopath + ",videoH small=" + videoH);
                return -1;
            }
        } catch (Exception e)
        {
            try { if (mmr != null) mmr.release(); } catch (Exception ex) { }
            return retval;
        }

        long durationT = -1;
        try
        {
            // A missing duration makes parseLong throw, which releases the retriever and returns
            // -1.
            durationT = Long.parseLong(durationMs);
            if (orientation != null)
                nOrientation = Integer.parseInt(orientation);

            // Microseconds for getFrameAtTime, which with OPTION_PREVIOUS_SYNC takes the sync
            // frame at or before that time.
            seektime *= 1000;//ms to us
        } catch (Exception e)
        {
            try
            {
                mmr.release();
                return -1;
            } catch (Exception ex)
            {
                return durationT;
            }
        }

        try
        {
            Bitmap videopic = mmr.getFrameAtTime(seektime, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
            // The retriever is released right after the fetch, so the returns that follow need no
            // further cleanup.
            mmr.release();
            
            // The length check runs after the frame is fetched, so a short video still costs one
            // frame extraction.
            if (durationT < 3000)
            {
                MediaConfig.logError("CVideoGrabber", "GetMediaFrame path=" + videopath + ", video duration small=" + durationT);
                return -2;
            } 
            
            // An exception while drawing returns -1.
            if (durationT < 1 || videopic == null)
            {
                MediaConfig.logError("CVideoGrabber", "GetMediaFrame getFrameAtTime err, path=" + videopath);
                return -1;
            }

            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            paint.setFilterBitmap(true);
            // Without rotation the frame is stretched to fill the whole bitmap, regardless of
            // aspect ratio.
            if (nOrientation == 0)
                canvas.drawBitmap(videopic, null, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), paint);
            else
            {
                Matrix m = new Matrix();
                // Rotates by the negative of the stored angle about the frame's centre, so 90
                // becomes −90, and passes the matrix to BitmapUtils.cropBitmap over the full
                // frame.
                m.setRotate(nOrientation * (-1), videopic.getWidth() / 2, videopic.getHeight() / 2);
                Bitmap rotated = BitmapUtils.cropBitmap(videopic, 0, 0, videopic.getWidth(), videopic.getHeight(), m, true);

                // The rotated bitmap, whatever its size, is scaled into the whole target.
                canvas.drawBitmap(rotated, new Rect(0, 0, rotated.getWidth(), rotated.getHeight()),
                    new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), paint);
            }   
            
            MediaConfig.logEvent("CVideoGrabber", "GetMediaFrame path=" + videopath + ", rotation=" + orientation + ",frame=" + (videopic==null?"null":"not null"));
        } catch (Exception e)
        {
            try { mmr.release(); } catch (Exception ex) { }
            return -1;
        }
        return durationT;
    }

    /**
     * Returns the inherited start's result when already running; otherwise returns -1 unless ready
     * is set, the extension is known, the width is at most 1280 and the file has a listed video
     * track and a listed audio track. On success it keeps the retriever, extractor and a started
     * decoder, creates the playback thread and then calls the inherited start.
     */
    public int load(String url, long startPlayTick, int screenW, boolean bLoop, boolean bAutoStart)
    {
        int retval = 0;

        if (running)// there is already a video loaded...
        {
            retval = super.start(url, startPlayTick);
        } else
        {
            if (!ready || GetVideoTypeIndex(url) < 0)
            {
                // Clears ready, so later loads and drawFrame fail until ready is set again.
                ready = false;
                retval = -1;
            } else
            {
                screenWidth = screenW;
                loopPlayback = bLoop?1:0;
                sourcePath = url;
                // Preset so each early return below reports failure.
                retval = -1;

                try
                {
                    retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(url);
                } catch (Exception e)
                {
                    return retval;
                }

                String metaWidth = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);

                if ((metaWidth != null && Integer.parseInt(metaWidth) > 1280))
                {
                    // A width over 1280 releases the retriever and fails with -1.
                    try { retriever.release(); } catch (IOException e2) { }
                    retriever = null;
                    return retval;
                }

                try
                {
                    extractor = new MediaExtractor();
                    extractor.setDataSource(url);
                } catch (Exception e)
                {
                    try { retriever.release(); } catch (IOException e2) { }
                    retriever = null;
                    return -1;
                }

                // Reserved before the track scan; stop removes it.
                videoScreenIndex = createVideoScreenInfo();
                durationMs = -1;

                String mime = null;
                MediaFormat format = null;
                int videoW = 0;
                int videoH = 0;
                boolean hasAudio = false;

                for (int i = 0; i < extractor.getTrackCount(); i++)
                {
                    MediaFormat trackFormat = extractor.getTrackFormat(i);

                    String trackMime = trackFormat.getString(MediaFormat.KEY_MIME);
                    // Only exact matches with videoMimeTypes count; the break leaves just the
                    // inner loop, so if several video tracks match, each is selected and the last
                    // one's format and MIME are kept.
                    if (trackMime.contains("video/"))
                    {
                        for (int index = 0; index < MediaConfig.videoMimeTypes.length; index++)
                        {
                            if (trackMime.equals(MediaConfig.videoMimeTypes[index]))
                            {
                                // KEY_DURATION is in microseconds; dividing by 1000 stores
                                // milliseconds.
                                durationMs = trackFormat.getLong(MediaFormat.KEY_DURATION) / 1000;
                                videoW = trackFormat.getInteger(MediaFormat.KEY_WIDTH);
                                videoH = trackFormat.getInteger(MediaFormat.KEY_HEIGHT);
                                trackFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE,  videoW * videoH);
                                extractor.selectTrack(i);
                                format = trackFormat;
                                mime = trackMime;
                                break;
                            }
                        }
                    }
                    if (trackMime.contains("audio/"))
                    {
                        for (int index = 0; index < MediaConfig.audioMimeTypes.length; index++)
                        {
                            if (trackMime.equals(MediaConfig.audioMimeTypes[index]))
                            {
                                hasAudio = true;
                            }
                        }
                    }
                }
                // Both a listed video track and a listed audio track are required.
                if (mime == null || !hasAudio)
                {
                    extractor.release();
                    extractor = null;
                    running = false;
                    return -1;
                }

                // Reached only if the matched track's duration divided down to a negative number.
                if (durationMs < 0)
                {
                    if (decoder != null)
                        decoder.release();
                    extractor.release();
                    extractor = null;
                    running = false;
                    return -1;
                }
                // A fixed level of 25 is passed, so only widths over 1000 get a value other than
                // 9999.
                frameSkip = getFrameSkip(videoW, videoH, 25);
                try
                {
                    decoder = MediaCodec.createDecoderByType(mime);
                } catch (IOException e)
                {
                    throw sneakyThrow(e);
                }
                decoder.configure(format, null, null, 0);
                decoder.start();

                // The thread receives this grabber; it is started only when bAutoStart is true,
                // and welcome is called after start.
                playbackThread = new PlaybackThread(this);
                playbackThread.setPriority(Thread.MAX_PRIORITY);
                
                if (bAutoStart == true)
                {
                    playbackThread.start();
                    playbackThread.welcome();
                }

                MediaConfig.logEvent("CVideoGrabber", "CVideoGrabber::LoadMedia e, width=" + videoW + ", height=" + videoH);

                // The inherited start's result becomes load's result.
                retval =  super.start(url, startPlayTick);
            }
        }
        return retval;
    }
    
    /**
     * Checks size, tracks and length, then decodes one frame through decodeThumbnail; returns the
     * duration in ms, -1 for a null frame cache, an oversize side or a failed decode, -4 for an
     * unknown extension, -2 under 3000 ms, -3 for an unreadable file or a missing listed video or
     * audio track, and -99 if releasing the extractor throws.
     */
    public long getFrameFallback(String videopath, long seektime, FrameCache textureFrame)
    { 	
        long retval = -1;
        if (textureFrame == null)
            return retval;  

        if (GetVideoTypeIndex(videopath) < 0)
        {
            MediaConfig.logError("CVideoGrabber", "GetMediaFrame CheckVideoType err, path=" + videopath);
            retval = -4;
            return retval;
        }

        String videoW = null;
        String videoH = null;

        long videoDuration = 0;
        boolean isvideo = false;
        boolean isAudio = false;

        MediaMetadataRetriever mmr = null;
        try
        {
            mmr = new MediaMetadataRetriever();
            mmr.setDataSource(videopath);
            videoW = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            videoH = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);

            // Released right after reading the size, so the catch releases it only if setup failed
            // before this point.
            mmr.release();
            mmr = null;
            if ((videoW != null && Integer.parseInt(videoW) > 1280))
            {
                MediaConfig.logError("CVideoGrabber", "GetMediaFrame path=" + videopath + ",videoW small=" + videoW);
                return -1;
            }

            if ((videoH != null && Integer.parseInt(videoH) > 1280))
            {
                MediaConfig.logError("CVideoGrabber", "GetMediaFrame path=" + videopath + ",videoH small=" + videoH);
                return -1;
            }

            // A local extractor, separate from the one load keeps in the field.
            MediaExtractor extractor = new MediaExtractor();
            try
            {
                extractor.setDataSource(videopath);
            } catch (Exception e)
            {
                MediaConfig.logError("CVideoGrabber", "GetMediaFrame MediaExtractor Exception path=" + videopath);
                extractor.release();
                return -3;
            }

            for (int i = 0; i < extractor.getTrackCount(); i++)
            {
                MediaFormat format = extractor.getTrackFormat(i);

                String mime = format.getString(MediaFormat.KEY_MIME);

                if (mime.contains("video/"))
                {
                    for (int index = 0; index < MediaConfig.videoMimeTypes.length; index++)
                    {
                        if (mime.equals(MediaConfig.videoMimeTypes[index]))
                        {
                            isvideo = true;
                            // retval stays -1 unless a listed video track sets it, so a file
                            // without one returns -2 at the length check rather than -3.
                            videoDuration = format.getLong(MediaFormat.KEY_DURATION) / 1000;
                            retval = videoDuration;
                            break;
                        }
                    }
                }

                if (mime.contains("audio/"))
                {
                    boolean bExist = false;
                    for (int index = 0; index < MediaConfig.audioMimeTypes.length; index++)
                    {
                        if (mime.equals(MediaConfig.audioMimeTypes[index]))
                        {
                            bExist = true;
                        }
                    }

                    if (bExist)
                    {
                        isAudio = true;
                    }
                }
            }
            try
            {
                extractor.release();
            } catch (Exception e)
            {
                return -99;
            }

            if (retval < 3000)
            {
                MediaConfig.logError("CVideoGrabber", "GetMediaFrame path=" + videopath + ", video duration small=" + retval);
                return -2;
            }

            if (!isvideo || !isAudio)
            {
                MediaConfig.logError("CVideoGrabber", "GetMediaFrame codec not found path=" + videopath);
                return -3;
            }

            // Seek times under one second are raised to 1000 ms.
            if (seektime < 1000) 
            	seektime = 1000;

            Canvas canvas = new Canvas(textureFrame.bitmap);

            if ( !decodeThumbnail(videopath, textureFrame.bitmap, seektime) )
            {
                // A failed decode leaves the bitmap filled dark grey and returns -1.
                canvas.drawRGB(30, 30, 30);
                retval = -1;
            }
        }
        catch (Exception e)
        {
            // mmr is null once released above, so only an early failure releases it here.
            try { if (mmr != null) mmr.release(); } catch (Exception ex) { }
            retval = -1;
        }
        
        return retval;
    }

    /**
     * From SDK 17 on uses grabFrame on the cache's bitmap, below it getFrameFallback; both return
     * the duration in ms on success and a negative code otherwise.
     */
    public long getFrame(String videopath, long seektime, FrameCache textureFrame)
    {
        return (EditorUtil.getSdkVersion() >= 17) ? grabFrame(videopath, textureFrame.bitmap, seektime ):
        		getFrameFallback(videopath, seektime, textureFrame);
    }
    
    /**
     * Returns -1 when not ready and 0 otherwise, even when decoding failed; given a frame cache,
     * it decodes sourcePath at framePts in ms, raised to at least 1000, and on failure fills the
     * bitmap mid-grey.
     */
    public long drawFrame(long framePts, FrameCache textureFrame, Object array_rgba, boolean npot)
    {      
        if (!ready)
            return -1;

        if (textureFrame != null)
        {
            if (framePts < 1000)
            	framePts = 1000;
            
            if ( EditorUtil.getSdkVersion() >= 17)
            {
                if (grabFrame(sourcePath, textureFrame.bitmap, framePts ) < 0)
                {
                    Canvas canvas = new Canvas(textureFrame.bitmap);
                    canvas.drawRGB(128, 128, 128);
                }
            }
            else
            {
                if ( !decodeThumbnail(sourcePath, textureFrame.bitmap, framePts ) )
                {
                    Canvas canvas = new Canvas(textureFrame.bitmap);
                    canvas.drawRGB(128, 128, 128);
                }
            	
            }
        }
    
        return 0;
    }

    /**
     * Returns -1 when not ready; otherwise stores the angle and returns 0.
     */
    public long setRotationAt(long framePts, int nOrientation)
    {
        if (!ready)
            return -1;
        
        rotation = nOrientation;
        return 0;
    }

    public void setRotation(int orientation)
    {
    	rotation = orientation;
    }
    
    /**
     * Does nothing unless running; otherwise asks the thread to play or pause at msec.
     */
    public void setPlaying(boolean play, long msec)
    {
    	if (running)
    	{
	        if (play)
	        	playbackThread.play(msec);
	        else
	        	playbackThread.pause(msec);
    	}
    }
    
    /**
     * Forwards straight to the thread without checking running.
     */
    public void setPlaybackState(boolean resume, boolean pause, long pos)
    {
    	playbackThread.updateState(resume, pause, pos);
    }

    // rethrows a checked exception without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The cast to T is erased, so the original exception propagates unchanged; the
        // RuntimeException return type lets callers write throw sneakyThrow(e) so the compiler
        // sees the branch end.
        throw (T) thrown;
    }
}
