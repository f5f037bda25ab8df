/*
 * Encodes raw screen frames to H.264 with an Android MediaCodec and hands the output to native
 * writers. Calls go in order: createEncoder configures and starts the codec and allocates the
 * frame buffer, start() runs encodeLoop on this thread, pushFrame on the caller's thread fills
 * input buffers from getScreenBuff, and closeEncoder queues end of stream, waits for the loop and
 * releases the codec. The volatile flags stopping and encoding are the handshake between the two
 * threads: pushFrame is refused until the loop sets encoding, and requestStop waits until the loop
 * clears it. The first output chunk goes to writeEncodedVideoHeader, later ones to
 * writeEncodedVideoBuff.
 */
package com.cysaza.bianjixingpad.player;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaFormat;

import com.cysaza.bianjixingpad.core.MediaConfig;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class CEncodeThread extends Thread {
	private final String tag = "CEncodeThread";
	private MediaCodec codec;
	/**
	 * Set by requestStop; the loop then allows a bounded number of further dequeue rounds before
	 * breaking.
	 */
	private volatile boolean stopping = false;
	private boolean encoderReady = false;
	private volatile boolean encoding = false;

	private int width = 0;
	private int height = 0;

	/**
	 * Last pts in milliseconds given to pushFrame; closeEncoder queues end of stream 30 ms after
	 * it.
	 */
	private long timestamp = 0;

	byte[] frame;
	private ByteBuffer[] inputBuffers;
	private ByteBuffer[] outputBuffers;

	private static native int writeEncodedVideoHeader(byte[] data, int size);

	/**
	 * Receives each chunk after the first, with its presentation time in seconds as the double
	 * argument and 1 or 0 for the key flag.
	 */
	private static native int writeEncodedVideoBuff(byte[] data, int size,
			double fps, int bkey);

	public static native void getScreenBuff(byte[] buff, int psize);

	public CEncodeThread() {
		encoderReady = false;
		encoding = false;
	}

	/**
	 * 请求结束并等待编码线程退出
	 */
	public void requestStop() {
		stopping = true;// 正在结束
		// Polls every 10 ms; if the loop never started, encoding is already false and this returns
		// at once.
		while (encoding) {// 编码中
			try {
				sleep(10);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 创建并启动编码器
	 */
	@SuppressLint("NewApi")
	public boolean createEncoder(int outWidth, int outHeight, int bitrate,
								 int framerate, int colorFormat,
								 String sMediaCodecSourceName) throws IOException {
		MediaConfig
				.logEvent("CEncodeThread", "createEncoder s");
		boolean ret = false;
		// A negative colorFormat means no usable format: nothing is created and false is returned.
		if (colorFormat < 0) {
			MediaConfig.logError("CEncodeThread",
					"No color format for encode");
		} else {
			this.width = outWidth;
			this.height = outHeight;
			MediaConfig.logEvent("CEncodeThread",
					"width=" + outWidth + ",height=" + outHeight
							+ ",bitrate=" + bitrate + ",framerate=" + framerate);
			// The codec is chosen by exact name; creation failure surfaces as the declared
			// IOException.
			codec = MediaCodec.createByCodecName(sMediaCodecSourceName);
			MediaFormat mediaFormat = MediaFormat.createVideoFormat(
					MediaFormat.MIMETYPE_VIDEO_AVC, outWidth, outHeight);
			mediaFormat.setInteger(MediaFormat.KEY_WIDTH, outWidth);
			mediaFormat.setInteger(MediaFormat.KEY_HEIGHT, outHeight);

			mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
			mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, framerate);
			mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
			// Requests one key frame per second.
			mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
			codec.configure(mediaFormat, null, null,
					MediaCodec.CONFIGURE_FLAG_ENCODE);
			codec.start();
			inputBuffers = codec.getInputBuffers();
			outputBuffers = codec.getOutputBuffers();
			// YUV420 frame: 1.5 bytes per pixel
			int frameSize = (int) (1.5 * (outWidth * outHeight));
			frame = new byte[frameSize];
			// Reset so a new session starts at time 0; encoding stays false until the loop runs.
			encoderReady = true;
			encoding = false;
			timestamp = 0;
			MediaConfig
					.logEvent("CEncodeThread", "createEncoder e");
			ret = true;
		}
		return ret;
	}

	@SuppressLint("NewApi")
	public boolean pushFrame(long tmIndex, boolean endOfStream)
			throws EncodeException {
		// Frames pushed before the loop starts or after it ends are dropped and false is returned.
		if (!encoding) {
			return false;
		}
		timestamp = tmIndex;
		// At end of stream the previous frame's bytes are queued again only to carry the
		// end-of-stream flag.
		if (!endOfStream) {
			getScreenBuff(frame, frame.length);// 获取屏幕数据
		}
		// MediaCodec times are in microseconds; tmIndex 30 (ms) gives 30000.
		long pts = tmIndex * 1000;
		try {
			// dequeueInputBuffer(-1) blocks until the codec frees an input buffer, so this can
			// stall the caller while the codec is busy.
			if (frame.length > 0) {
				// put frame data for encoding
				int inputBufIndex = codec.dequeueInputBuffer(-1);
				if (inputBufIndex >= 0) {
					ByteBuffer inputBuffer = inputBuffers[inputBufIndex];
					((Buffer) inputBuffer).clear();
					inputBuffer.put(frame, 0, frame.length);
					codec.queueInputBuffer(inputBufIndex, 0, frame.length, pts,
							endOfStream ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
				}
			}
		} catch (Exception e) {
			// The original exception is not attached to the EncodeException.
			throw new EncodeException();
		}
		return true;
	}

	public void closeEncoder() {
		MediaConfig.logEvent("CEncodeThread", "closeEncoder s");
		// send end-of-stream to encoder, and wait a bit to ensure it's all flushed.
		try {
			// If the loop has already ended, pushFrame returns false and no end of stream is
			// queued.
			pushFrame(timestamp + 30, true);
		} catch (EncodeException e) {
			MediaConfig.logError("CEncodeThread", "pushBuffer EncodeException e=" + e.toString());
		}
		try {
			// Gives the loop 100 ms to drain output up to the end-of-stream chunk before stopping
			// is set.
			Thread.sleep(100);
		} catch (Exception e) {
		}
		requestStop();
		// Skips release when no encoder was created or it was already closed.
		if (encoderReady) {
			try {
				codec.stop();
				codec.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
			codec = null;
			frame = null;
			encoderReady = false;
			try {
				Thread.sleep(200);
			} catch (Exception e) {
			}
			MediaConfig.logEvent("CEncodeThread", "closeEncoder e");
		}
	}

	/**
	 * encoding is cleared however the loop ends, so requestStop (and closeEncoder) never waits
	 * for a loop that died.
	 */
	@Override
	public void run() {
		try {
			encodeLoop();
		} finally {
			encoding = false;
		}
	}

	@SuppressLint("NewApi")
	private void encodeLoop() {// 编码线程（编码函数运行在线程）
		// Each dequeue waits at most 50 ms, so the loop keeps checking stopping even when no
		// output arrives.
		final int TIMEOUT_USEC = 50000;// 50ms
		MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
		// Cleared here, so a stop requested before the thread started does not end this run.
		stopping = false;
		encoding = true;
		// Holds one output chunk at 2 bytes per pixel, e.g. 1280x720 gives 1843200 bytes, more
		// than a 1.5-byte raw frame.
		byte[] keyFrameData = new byte[width * height * 2];
		// The first output chunk is kept here, up to 300 bytes (an SPS/PPS header is smaller).
		byte[] sps_pps = new byte[300];
		MediaConfig.logEvent("CEncodeThread", "EncodeThread begin.");
		boolean spsCopied = false;
		int ncnt = 0;
		while (true) {
			// Get the index of the next available buffer of processed data.
			int outputBufIndex = -1;
			try {
				outputBufIndex = codec.dequeueOutputBuffer(bufferInfo, TIMEOUT_USEC);
			} catch (Exception ex) {
				MediaConfig.logError("CEncodeThread", "CEncodeThread error " + ex.toString());
			}

			if (stopping) {
				// ncnt values 0 through 10 pass, so the loop breaks on the twelfth round after
				// stopping is seen, bounding shutdown to about twelve 50 ms timeouts plus sleeps.
				if (ncnt++ > 10) {
					MediaConfig.logError("CEncodeThread", "encoder ncnt over 10");
					break;
				}
			}
			// End of stream means the codec has drained after the final push from closeEncoder.
			if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
				MediaConfig.logError("CEncodeThread", "encoder info.flags = BUFFER_FLAG_END_OF_STREAM");
				if (outputBufIndex >= 0) {
					codec.releaseOutputBuffer(outputBufIndex, false);
				}
				break;
			}

			if (outputBufIndex >= 0) {
				ByteBuffer outputBuffer = outputBuffers[outputBufIndex];
				outputBuffer.get(keyFrameData, 0, bufferInfo.size);
				((Buffer) outputBuffer).clear();

				// The first chunk the codec outputs is treated as the stream header; every later
				// one is treated as a frame.
				if (!spsCopied) {
					// 获取sps和pps数据头
					writeEncodedVideoHeader(keyFrameData,
							bufferInfo.size);
					// Copies at most 300 bytes; a 40-byte header fills sps_pps[0..39].
					System.arraycopy(keyFrameData, 0, sps_pps, 0, Math.min(bufferInfo.size, sps_pps.length));
					spsCopied = true;
				} else {
					// 发送视频帧
					double tmSecond = bufferInfo.presentationTimeUs / 1000000.0;
					// Compares the whole flags value, so bkey is 1 only when the key-frame flag is
					// the sole flag set.
					int bkey = bufferInfo.flags == MediaCodec.BUFFER_FLAG_KEY_FRAME ? 1
							: 0;
					writeEncodedVideoBuff(keyFrameData, bufferInfo.size,
							tmSecond, bkey);
				}
				// Returns the buffer to the codec so it can be filled again.
				codec.releaseOutputBuffer(outputBufIndex, false);
			} else if (outputBufIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
				// The indexes from later dequeues refer to the new array, so it is fetched again
				// here.
				outputBuffers = codec.getOutputBuffers();
				MediaConfig.logEvent("CEncodeThread",
						"encoder output buffers have changed.");
			}
			try {
				// Short pause between polls to yield the CPU.
				sleep(2);
			} catch (Exception e) {
			}
		}

		// Clearing it here lets requestStop return as soon as the loop exits.
		encoding = false;
		MediaConfig.logEvent("CEncodeThread", "EncodeThread end.");
	}

}
