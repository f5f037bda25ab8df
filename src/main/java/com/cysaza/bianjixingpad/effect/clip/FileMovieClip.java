/*
 * Video clip that reads frames from a file through a VideoGrabber and keeps a 150x100 thumbnail in
 * the inherited frame. When thumbnails are off, it pairs itself with a FileBgmClip parent that
 * plays the file's audio. loadThumbnail gets the source length from a per-file cache directory
 * whose .thb file name carries it, or else by grabbing a frame or loading the grabber. It then
 * derives duration from the trim points and mirrors the timing into the audio parent through
 * syncToSource. markPending opens the grabber and allocates a design-size buffer, and the grabber
 * calls act only while the file exists, the grabber is ready and the clip is pending.
 */
package com.cysaza.bianjixingpad.effect.clip;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ThumbnailUtils;

import com.cysaza.bianjixingpad.core.BitmapUtils;
import com.cysaza.bianjixingpad.core.EditorUtil;
import com.cysaza.bianjixingpad.core.FrameCache;
import com.cysaza.bianjixingpad.core.MediaConfig;
import com.cysaza.bianjixingpad.core.MediaFiles;
import com.cysaza.bianjixingpad.effect.process.CMediaGrabber;
import com.cysaza.bianjixingpad.effect.process.VideoGrabber;
import com.cysaza.bianjixingpad.ui.activities.QditorMainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class FileMovieClip extends EffectClip {
	private final String logTag = "CFileMovieClip";
	public VideoGrabber grabber;
	public boolean skipCache = false;
	public int lastError = 0;
	/**
	 * Design-size frame bitmap, allocated in markPending and recycled in clearPending.
	 */
	public FrameCache frameBuffer;

	/**
	 * Grabs the frame at playStartTime into a design-size buffer, then scales it into the
	 * inherited 150x100 frame, rotated by angle and letterboxed when originalAspect is set.
	 * Returns the grabber's result, or -1 on failure.
	 */
	private long generateThumbnail(int angle) {
		long ms = -1;
		FrameCache thumb = new FrameCache();
		thumb.frameWidth = EditorUtil.designWidth;
		thumb.frameHeight = EditorUtil.designHeight;
		thumb.bitmap = BitmapUtils.createArgbBitmap(thumb.frameWidth, thumb.frameHeight, Bitmap.Config.ARGB_8888);
		frame.frameWidth = 150;
		frame.frameHeight = 100;
		ms = (int) grabber.getFrame(sourcePath, playStartTime, thumb);
		// A zero or negative result clears the frame, sets duration to 0, keeps the code in
		// lastError and reports -1.
		if (ms <= 0) {
			frame.frameWidth = 0;
			frame.frameHeight = 0;
			frame.bitmap = null;
			duration = 0;
			lastError = (int) ms;
			ms = -1;
		} else {
			if (angle == 0) {
				if (originalAspect)
					frame.bitmap = fitBitmap(thumb.bitmap, 150, 100);
				else
					frame.bitmap = ThumbnailUtils.extractThumbnail(thumb.bitmap, 150, 100);
			} else {
				// For a rotated clip the frame is first scaled to 150x100 and then rotated with a
				// matrix. With originalAspect, the rotated result is letterboxed back into 150x100
				// and the intermediate bitmap is recycled.
				Bitmap bitmap = ThumbnailUtils.extractThumbnail(thumb.bitmap, 150, 100);
				Matrix matrix = new Matrix();
				matrix.setRotate(angle);
				frame.bitmap = BitmapUtils.cropBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
				if (originalAspect) {
					bitmap = fitBitmap(frame.bitmap, 150, 100);
					BitmapUtils.recycleBitmap(frame.bitmap);
					frame.bitmap = bitmap;
				}
			}
			lastError = 0;
			thumb.recycle();
		}
		return ms;
	}

	@Override
	public long getFramePosition(long milliseconds, boolean millisOnly) {
		long ms = 0;
		// Seeks the grabber, resumes it and returns the position it reports; millisOnly is not
		// used.
		milliseconds = (int) grabber.seekAndResume(milliseconds);
		ms = milliseconds;
		return ms;
	}

	@Override
	public long renderFrame(FrameCache buffer, long milliseconds, int angle, boolean looping) {
		if (fileExists && grabber.ready && pending) {
			// Maps timeline time to source time. With startTime 5000 and playStartTime 2000,
			// timeline 6000 becomes source 3000.
			long ms = milliseconds - startTime + playStartTime;
			grabber.drawFrame(ms, buffer, Integer.valueOf(angle), looping);
		}

		// Always returns 0; the frame is written into buffer.
		return 0;
	}

	@Override
	public void onRotationChanged(int angle) {
		// Any rotation rebuilds the thumbnail at the new angle.
		generateThumbnail(angle);
	}

	public FileMovieClip() {
		super(0, 0, 11L);
		grabber = new VideoGrabber();
		frameBuffer = new FrameCache();
	}

	public FileMovieClip(long startMs, long endMs, String filename) {
		super(startMs, endMs, 11L);
		grabber = new VideoGrabber();
		frameBuffer = new FrameCache();
		sourcePath = filename;
		int[] results = CMediaGrabber.nativeGetVideoInfo(filename);
		// On success, results[1] becomes sourceLength and results[4] the rotation. A zero at index
		// 5 or 6 clears hasSize, which makes loadThumbnail and markPending return early.
		if (results.length > 0 && results[0] == 1) {
			sourceLength = results[1];
			rotateAngle = results[4];
			if (results[5] == 0 || results[6] == 0)
				hasSize = false;
		}
	}

	public void copyFrom(FileMovieClip clip) {
		super.copyFrom(clip);
		// The parent audio clip is cloned, so the copy does not share it. It is then given the
		// volume and fades copied above.
		if (clip.parent != null)
			parent = EditorUtil.cloneClip(clip.parent, true, false);
		grabber.ready = clip.grabber.ready;
		// The grabber source is shared only when the original grabber was ready.
		if (grabber.ready)
			grabber.source = clip.grabber.source;
		if (parent != null) {
			FileBgmClip bgmClip = (FileBgmClip) parent;
			bgmClip.volume = volume;
			bgmClip.fadeIn = fadeIn;
			bgmClip.fadeOut = fadeOut;
		}
		lastError = clip.lastError;
	}

	public void saveThumbnail(File cacheDirectory, String cachePath, long ms) {
		try {
			String filemane;
			if (!cacheDirectory.exists())
				cacheDirectory.mkdir();
			// The file name carries ms, which loadThumbnail parses back as sourceLength; for
			// example, ms 12345 gives "v12345.thb".
			filemane = cachePath + "/v" + ms + ".thb";
			if (QditorMainActivity.frameBuffer == null)
				QditorMainActivity.frameBuffer = new byte[60000];
			FileOutputStream fos = new FileOutputStream(filemane);
			try {
			// With a negative sourceLength only one byte, the low 8 bits of ms, is written.
			if (sourceLength < 0) {
				fos.write((int) ms);
			} else {
				// Pixels are converted to ARGB_8888 first, so the shared buffer gets 4 bytes per
				// pixel: 150 x 100 x 4 = 60000, its exact size.
				if (frame.bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
					Bitmap bmp = frame.bitmap.copy(Bitmap.Config.ARGB_8888, true);
					bmp.copyPixelsToBuffer(ByteBuffer.wrap(QditorMainActivity.frameBuffer));
					BitmapUtils.recycleBitmap(bmp);
				} else {
					frame.bitmap.copyPixelsToBuffer(ByteBuffer.wrap(QditorMainActivity.frameBuffer));
				}
				fos.write(QditorMainActivity.frameBuffer);
			}
			} finally {
				fos.close();
			}
		} catch (Exception e) {
			;
		}
	}

	@Override
	public void transferXml(XmlSerializer serializer, XmlPullParser parser, boolean saving) throws IOException {
		super.transferXml(serializer, parser, saving);
	}

	public void updateFrameAt(boolean forward, long milliseconds) {
		if (fileExists && grabber.ready && pending) {
			long ms = milliseconds - startTime + playStartTime;
			boolean loop = isActiveAt(milliseconds);
			grabber.setPlaybackState(forward, !loop, ms);
			grabber.position = startTime;
			grabber.frameTime = playStartTime;
		}
	}

	@Override
	public long seek(long milliseconds, int unused) {
		if (fileExists && grabber.ready && pending) {
			milliseconds = milliseconds - startTime + playStartTime;
			grabber.setRotationAt(milliseconds, unused);
		}
		return 0;
	}

	@Override
	public void loadThumbnail() {
		// A clip without frame size is marked with duration -1 and nothing is loaded.
		if (!hasSize) {
			duration = -1;
			return;
		}

		if (isLoaded())
			return;
		File sourceFile = new File(sourcePath);
		fileExists = sourceFile.exists();
		if (fileExists) {
			if (cacheKey == 0) {
				// The key changes whenever the file's path, modification time, size, trim start or
				// rotation changes, so each variant gets its own cache directory. It is computed
				// only while still 0.
				cacheKey = (sourcePath + sourceFile.lastModified() + sourceFile.length() + playStartTime + rotateAngle).hashCode();
			}

			if (showThumbnail && frameBuffer.bitmap == null) {
				// Thumbnails are cached as raw ARGB pixels in "v<length>.thb"
				String cachePath = MediaFiles.workPath + "Thumbnail" + "/" + cacheKey;
				File cacheDirectory = new File(cachePath);
				if (cacheDirectory.exists() && !skipCache) {
					File[] tmpList = cacheDirectory.listFiles();
					boolean loaded = false;
					for (int i = 0; i < tmpList.length; i++) {
						String filemane = tmpList[i].getName();
						if (filemane.endsWith(".thb") && filemane.startsWith("v")) {
							// The source length comes from the name: "v12345.thb" gives 12345.
							sourceLength = Long.parseLong(filemane.substring(1, filemane.length() - 4));
							// A non-positive recorded length loads no pixels, but the file still
							// counts as found, so no new thumbnail is generated.
							if (sourceLength > 0) {
								cachePath = cachePath + "/" + filemane;
								frame.frameWidth = 150;
								frame.frameHeight = 100;
								try {
									FileInputStream fis = new FileInputStream(cachePath);
									try {
									byte[] bytes = new byte[frame.frameWidth * frame.frameHeight * 4];
									fis.read(bytes);
									// Cached pixels are stored after rotation, so 90 and 270 need
									// width and height swapped, unless originalAspect fitted them
									// back into 150x100.
									if (rotateAngle == 0 || rotateAngle == 180 || originalAspect)
										frame.bitmap = BitmapUtils.createArgbBitmap(frame.frameWidth, frame.frameHeight, Bitmap.Config.ARGB_8888);
									else
										frame.bitmap = BitmapUtils.createArgbBitmap(frame.frameHeight, frame.frameWidth, Bitmap.Config.ARGB_8888);
									frame.bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(bytes));
									} finally {
										fis.close();
									}
								} catch (Exception e) {
									duration = -1;
									MediaConfig.logEvent("Exception", e.getMessage() + ":" + "Exception: step1 at" + logTag);
									return;
								}
							}
							loaded = true;
							break;
						}
					}
					if (!loaded) {
						// No .thb file in the directory: grab a fresh thumbnail and write it with
						// its length.
						long ms = generateThumbnail(rotateAngle);
						sourceLength = ms;
						saveThumbnail(cacheDirectory, cachePath, ms);
					}
				} else {
					try {
						// The cache is bypassed only once; the flag is cleared so the next load
						// can use the cache again.
						skipCache = false;
						long ms = generateThumbnail(rotateAngle);
						if (ms < 0) {
							duration = -1;
							this.frame.bitmap = null;
							MediaConfig.logEvent("Exception", "Exception step1-1 at " + logTag);
							return;
						}
						sourceLength = ms;
						String filemane = cachePath + "/v" + ms + ".thb";
						File thumbnailFile = new File(filemane);
						if (!thumbnailFile.exists()) {
							saveThumbnail(cacheDirectory, cachePath, ms);
						}
					} catch (Exception e) {
						duration = -1;
						MediaConfig.logEvent("Exception", e.getMessage() + ":" + "Exception: step2 at" + logTag);
						return;
					}
				}
				// A negative length stops here, before duration is computed and before
				// super.loadThumbnail runs.
				if (sourceLength < 0)
					return;
			} else {

				String cachePath = MediaFiles.workPath + "Thumbnail" + "/" + cacheKey;
				File cacheDirectory = new File(cachePath);
				try {
					// With thumbnails off, only the length is needed. It comes from a cached file
					// name, or from loading the grabber, reading its duration and stopping it
					// again.
					if (cacheDirectory.exists() && !skipCache) {
						File[] tmpList = cacheDirectory.listFiles();
						for (int i = 0; i < tmpList.length; i++) {
							String filemane = tmpList[i].getName();
							if (filemane.endsWith(".thb") && filemane.startsWith("v")) {
								sourceLength = Long.parseLong(filemane.substring(1, filemane.length() - 4));
								break;
							}
						}
					} else {
						if (grabber.load(sourcePath, 0L, rotateAngle, originalAspect, false) < 0) {
							return;
						}
						sourceLength = grabber.getDuration();
						grabber.stop();
					}
				} catch (Exception e) {
					duration = -1;
					MediaConfig.logEvent("Exception", e.getMessage() + ":" + "Exception: step3 at" + logTag);
					return;
				}
			}
			// Example: sourceLength 10000, playStartTime 2000 and playEndTime 0 give playEndTime
			// 10000 and duration 8000.
			if (playEndTime == 0)
				playEndTime = sourceLength;
			duration = playEndTime - playStartTime;
			try {
				// Without thumbnails, a FileBgmClip parent is created for the file's audio.
				// syncToSource runs before its loadThumbnail, so it loads with this clip's timing.
				if (parent == null && !showThumbnail) {
					FileBgmClip bgmClip = new FileBgmClip(startTime, duration, sourcePath, true);
					bgmClip.showThumbnail = false;
					parent = bgmClip;
					syncToSource();
					bgmClip.loadThumbnail();
				} else {
					syncToSource();
				}
			} catch (Exception e) {
				duration = -1;
				MediaConfig.logEvent("Exception", e.getMessage() + ":" + "Exception: step4 at" + logTag);
				return;
			}
		} else {
			// A missing file marks the caption and appends its path and a newline to
			// EditorUtil.cachePath.
			caption[0] = "Error";
			EditorUtil.cachePath += sourcePath + "\n";
		}

		super.loadThumbnail();
	}

	public void setGrabberRotation(int rotation) {
		if (fileExists && grabber.ready && pending) {
			grabber.setRotation(rotation);
		}
	}

	public void seekGrabber(boolean forward, long position) {
		if (fileExists && grabber.ready && pending) {
			grabber.setPlaying(forward, position);
		}
	}

	@Override
	public long getTimeAt(long milliseconds) {
		return getFramePosition(milliseconds, false);
	}

	@Override
	public void releaseThumbnail() {
		caption[0] = "";
		super.releaseThumbnail();
	}

	@Override
	public void dispose() {
		if (parent != null) {
			EditorUtil.releaseClip(parent);
			parent = null;
		}
		// grabber is cleared here, and clearPending synchronizes on it. release therefore calls
		// clearPending first.
		grabber = null;
		if (frameBuffer != null)
			frameBuffer.recycle();
		frameBuffer = null;
		super.dispose();
	}

	@Override
	public long markPending() {
		long ms = 0;
		// Returns 0 on any failure, without calling super.markPending.
		if (!hasSize)
			return 0;
		if (!fileExists)
			return 0;
		if (grabber == null) {
			MediaConfig.logError(logTag, "m_videoGrabber == null");
			return 0;
		}
		// clearPending locks the same grabber, so loading and stopping do not overlap.
		synchronized (grabber) {
			if ((ms = grabber.load(sourcePath, 0L, rotateAngle, originalAspect, true)) < 0)
				return 0L;
			ms = grabber.getDuration();
			if (ms < 0)
				return 0L;
			int width = EditorUtil.designWidth;
			int height = EditorUtil.designHeight;
			frameBuffer.frameWidth = width;
			frameBuffer.frameHeight = height;
			frameBuffer.bitmap = BitmapUtils.createArgbBitmap(width, height, Bitmap.Config.ARGB_8888);
		}
		// Reached only after the grabber loaded and the buffer was allocated.
		ms = super.markPending();
		return ms;
	}

	@Override
	public void clearPending() {
		// Does nothing unless markPending succeeded, so the grabber is stopped and the buffer
		// freed only once.
		if (pending) {
			synchronized (grabber) {
				grabber.pause();
				grabber.stop();
			}
			if (frameBuffer != null && frameBuffer.bitmap != null) {
				BitmapUtils.recycleBitmap(frameBuffer.bitmap);
				frameBuffer.bitmap = null;
			}
			super.clearPending();
		}
	}

	public void release() {
		clearPending();
		dispose();
	}

	public void syncToSource() {
		// Copies timing, trim, volume and fades to the audio parent, so both clips play the same
		// window.
		FileBgmClip bgmClip = (FileBgmClip) parent;
		if (bgmClip != null) {
			bgmClip.startTime = startTime;
			bgmClip.sourceLength = sourceLength;
			bgmClip.duration = duration;
			bgmClip.playStartTime = playStartTime;
			bgmClip.playEndTime = playEndTime;
			bgmClip.volume = volume;
			bgmClip.fadeOut = fadeOut;
			bgmClip.fadeIn = fadeIn;
		}
	}

	/**
	 * Returns a 150x100 bitmap with the frame at playStartTime stretched to fill it, regardless of
	 * aspect. If the grab fails, the bitmap is returned without that frame drawn.
	 */
	public Bitmap createThumbnailBitmap() {
		Bitmap bmp = BitmapUtils.createArgbBitmap(150, 100, Bitmap.Config.ARGB_8888);
		FrameCache cache = new FrameCache();
		cache.frameWidth = EditorUtil.designWidth;
		cache.frameHeight = EditorUtil.designHeight;
		cache.bitmap = BitmapUtils.createArgbBitmap(cache.frameWidth, cache.frameHeight, Bitmap.Config.ARGB_8888);
		if ((int) grabber.getFrame(sourcePath, playStartTime, cache) > 0) {
			Canvas canvas = new Canvas(bmp);
			Paint paint = new Paint();
			paint.setFilterBitmap(true);
			canvas.drawBitmap(cache.bitmap, new Rect(0, 0, cache.frameWidth, cache.frameHeight), new Rect(0, 0, 150, 100), paint);
		}
		// The design-size buffer is recycled whether or not the grab succeeded.
		cache.recycle();
		cache.bitmap = null;
		return bmp;
	}

	@Override
	public void updateFrame() {
		// Seeks the grabber back to the trim start and discards the returned position.
		getFramePosition(playStartTime, false);
	}

	@Override
	public boolean isReady() {
		super.isReady();
		// Readiness is checked by regenerating the thumbnail, so each call grabs a frame and
		// replaces the inherited frame bitmap.
		return generateThumbnail(rotateAngle) > 0;
	}

}
