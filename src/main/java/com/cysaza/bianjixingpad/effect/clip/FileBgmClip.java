/*
 * Audio clip of type 61 that plays a file through an AudioGrabber decoder, optionally looping as a
 * background track. loadSource checks that the file exists, computes cacheKey, and sets
 * sourceLength, totalLength and duration, either from a cached "a<length>.thb" file name or by
 * asking the decoder. markPending needs fileExists from loadSource; it opens and resumes the
 * decoder. renderFrame then pulls samples at the source position matching the timeline time, and
 * clearPending pauses and stops it. Background clips that are pending wrap positions modulo
 * totalLength so the track loops. The XML form adds a "filebgmclip" element with the background
 * flag after the base "clip" element.
 */
package com.cysaza.bianjixingpad.effect.clip;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;

import com.cysaza.bianjixingpad.QditorActivity;
import com.cysaza.bianjixingpad.R;
import com.cysaza.bianjixingpad.core.BitmapUtils;
import com.cysaza.bianjixingpad.core.EditorUtil;
import com.cysaza.bianjixingpad.core.FrameCache;
import com.cysaza.bianjixingpad.core.MediaConfig;
import com.cysaza.bianjixingpad.core.MediaFiles;
import com.cysaza.bianjixingpad.effect.other.mmaudio;
import com.cysaza.bianjixingpad.effect.process.AudioGrabber;
import com.cysaza.bianjixingpad.effect.process.CMediaGrabber;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class FileBgmClip extends EffectClip {
	private final String tag = "CFileBgmClip";
	public boolean fastSeek = false;
	public AudioGrabber decoder = new AudioGrabber();

	public long totalLength;
	public boolean background = false;

	public FileBgmClip() {
		super(0L, 0L, 61L);
		this.defaultLength = 1000L;
		this.fastSeek = false;
	}

	public FileBgmClip(long startTime, long duration, String filePath) {
		super(startTime, duration, 61L);
		this.defaultLength = 1000L;
		this.sourcePath = filePath;
		this.fastSeek = false;
	}

	/**
	 * With fastSeek false the native audio probe runs at once; the result pattern checked below
	 * clears hasSize, after which loadSource sets duration to -1 and markPending does nothing.
	 */
	public FileBgmClip(long aStartTime, long aDuration, String aPath,
			boolean fastSeek) {
		super(aStartTime, aDuration, 61L);
		this.defaultLength = 1000L;
		this.sourcePath = aPath;
		this.fastSeek = fastSeek;
		if (!fastSeek) {
			int[] lAudioInfo = CMediaGrabber.nativeGetAudioInfo(aPath);
			if ((lAudioInfo.length > 0)
					&& (lAudioInfo[0] == 1)
					&& (lAudioInfo[2] == 0)) {
				this.hasSize = false;
			}
		}

	}

	@Override
	public long getFramePosition(long atTime, boolean getFrame) {
		// A background clip whose caption is "None" has no position and reports -1.
		if ((this.background) && (this.caption[0].equals("None")))
			return -1L;
		if ((this.background) && (this.pending)) {
			atTime %= this.totalLength;
		}
		// Seeks the decoder and resumes it, returning the decode position narrowed through int;
		// pullAudio fills this.frame only when getFrame is set.
		long decodePos = (int) this.decoder.seekAndResume(atTime);
		if (getFrame) {
			this.decoder.pullAudio(atTime, this.frame, null, true);
		} else {
			this.decoder.pullAudio(atTime, null, null, true);
		}

		return decodePos;
	}

	@Override
	public long renderFrame(FrameCache frame, long listUpdateTS, int skipTo,
			boolean aLastFrame) {
		long numSamples = 0L;

		if (this.pending && fileExists && (decoder.isReady())
				&& ((!this.background) || (!this.caption[0].equals("None")))) {
			// only the source position wraps for a looping background; the fades use the timeline position
			long ts = listUpdateTS - this.startTime + this.playStartTime;
			if ((this.background) && (this.pending)) {
				ts %= this.totalLength;
			}
			numSamples = this.decoder.pullAudio(ts, frame, Integer.valueOf(skipTo), aLastFrame);

			// Volume and both fades are applied in place to frame.data only when pullAudio returns
			// 0.
			if (numSamples == 0L) {
				mmaudio.processVolume(this.decoder.outputFormat,
						frame.data, frame.data, (int) frame.timestamp,
						this.volume);
				if (fadeIn) {
					mmaudio.fadeIn(this.decoder.outputFormat,
							frame.data,
							frame.data, (int) frame.timestamp, duration,
							listUpdateTS - startTime);
				}
				if (fadeOut) {
					mmaudio.fadeOut(this.decoder.outputFormat, frame.data, frame.data,
							(int) frame.timestamp, duration, listUpdateTS
									- startTime);
				}
			} else {
				numSamples = 0L;
			}
		}
		return numSamples;
	}

	@Override
	public void onRotationChanged(int option) {
	}

	/**
	 * The source format is copied only when the source decoder has a format index other than -1.
	 */
	public void copyFrom(FileBgmClip p) {
		super.copyFrom(p);
		this.decoder.formatIndex = p.decoder.formatIndex;
		this.background = p.background;
		if (p.decoder.formatIndex != -1) {
			this.decoder.sourceFormat = p.decoder.sourceFormat;
		}
	}

	/**
	 * Makes the cache directory if needed and writes "a<sourceLength>.thb"; loadSource reads the
	 * length back from the file name, not the content, whose single byte is only the low 8 bits of
	 * the length.
	 */
	public void saveThumbnail(File pathFile, String path, long bmTime) {
		try {
			if (!pathFile.exists()) {
				pathFile.mkdir();
			}
			path = path + "/a" + this.sourceLength + ".thb";
			final FileOutputStream out = new FileOutputStream(path);
			out.write((int) this.sourceLength);
			out.close();
		} catch (final Exception e) {
		}
	}

	@Override
	public void transferXml(XmlSerializer parser, XmlPullParser pullParser, boolean out) throws IOException {
		// The base "clip" element is handled first, so on read the parser has already passed it
		// when this looks for "filebgmclip"; on write the two elements are emitted in that same
		// order.
		super.transferXml(parser, pullParser, out);
		if (out) {
			parser.startTag(null, "filebgmclip");
			parser.attribute(null, "isbackground",
					String.valueOf(this.background));

			parser.endTag(null, "filebgmclip");
		} else {
			try {
				int record;
				while ((record = pullParser.next()) != XmlPullParser.END_TAG) {
					if (record != XmlPullParser.START_TAG) {
						continue;
					}
					if (pullParser.getName().equals("filebgmclip")) {
						pullParser.require(XmlPullParser.START_TAG, null, "filebgmclip");
						String i = pullParser.getAttributeValue(null, "isbackground");
						if (i != null) {
							this.background = Boolean.parseBoolean(i);
						}
						
						while (pullParser.next() != XmlPullParser.END_TAG) {
							if (pullParser.getEventType() == XmlPullParser.START_TAG) {
								EditorUtil.skipElement(pullParser);
							}
						}
						pullParser.require(XmlPullParser.END_TAG, null, "filebgmclip");
						return;
					}
					EditorUtil.skipElement(pullParser);
				}
			} catch (Exception e) {				
			}
		}
	}

	@Override
	public long seek(long g, int f) {
		return 0L;
	}

	@Override
	public void loadThumbnail() {
		// Loads the source together with its thumbnail, so the decoder is queried and the music
		// icon is set when no cache entry exists.
		loadSource(true);
	}

	public void setBackground(boolean b) {
		this.background = b;
	}

	@Override
	public long getTimeAt(long time) {
		if ((this.background) && (this.caption[0].equals("None")))
			return -1L;
		if ((this.background) && (this.pending)) {
			time %= this.totalLength;
		}
		return getFramePosition(time, false);
	}

	@Override
	public void releaseThumbnail() {
		// Clearing the caption before releasing means later checks for "None" or "Error" no longer
		// match until it is set again.
		this.caption[0] = "";
		super.releaseThumbnail();
	}

	/**
	 * Resolves length and thumbnail only while not loaded. A missing file sets caption to "Error"
	 * unless it is "None" and appends the path to EditorUtil.cachePath. Each early return on a
	 * decoder or read failure skips the parent loadThumbnail.
	 */
	public void loadSource(boolean flag) {
		if (!this.hasSize) {
			this.duration = -1L;
		} else if (!isLoaded()) {
			final File lPath = new File(this.sourcePath);
			this.fileExists = lPath.exists();
			if (this.fileExists) {
				if (this.cacheKey == 0) {
					// Hashes path, modification time and size together, so editing or replacing
					// the file gives a new thumbnail cache directory.
					this.cacheKey = (this.sourcePath + lPath.lastModified() + lPath
							.length()).hashCode();
				}
				if (this.showThumbnail) {
					if (this.frame.bitmap == null) {
						String path = MediaFiles.workPath
								+ "Thumbnail"
								+ "/" + this.cacheKey;
						final File pathFile = new File(path);
						if (pathFile.exists()) {
							try {
								boolean stepThree = false;
								final File[] files = pathFile.listFiles();
								// a cached "a<length>.thb" file carries the source length
								for (int i = 0; i < files.length; ++i) {
									final String fName = files[i].getName();
									if (fName.endsWith(".thb")
											&& fName.startsWith("a")) {
										// The name between the leading "a" and ".thb" is the
										// length: "a183000.thb" gives 183000.
										this.sourceLength = Long.parseLong(fName
												.substring(1,
														fName.length() - 4));
										this.frame.frameWidth = 150;
										this.frame.frameHeight = 100;
										Bitmap bt = BitmapUtils.decodeResource(QditorActivity.instance.getResources(),
												R.drawable.music);
										this.frame.bitmap = ThumbnailUtils
												.extractThumbnail(bt, 150,
														100);
										// A playEndTime of 0 means no end was set, so playback
										// runs to the end of the source; with playStartTime 1000
										// and length 183000, duration becomes 182000.
										if (this.playEndTime == 0L) {
											this.playEndTime = this.sourceLength;
										}
										this.duration = (this.playEndTime - this.playStartTime);
										this.totalLength = this.sourceLength;
										stepThree = true;
										break;
									}
								}
								if (!stepThree) {
									if (flag) {
										int audioInfo = this.decoder
												.readDuration(this.sourcePath, this.fastSeek);
										if (audioInfo < 0)
											return;
										this.frame.frameWidth = 150;
										this.frame.frameHeight = 100;
										final Bitmap bt = BitmapUtils.decodeResource(QditorActivity.instance.getResources(),
												R.drawable.music);
										this.frame.bitmap = ThumbnailUtils
												.extractThumbnail(bt, 150,
														100);
									}
									// Reached when no cached length file exists; the decoder's
									// duration is used and then written to the cache for next
									// time.
									this.sourceLength = this.decoder.getDuration();

									if (this.playEndTime == 0L) {
										this.playEndTime = this.sourceLength;
									}
									this.duration = (this.playEndTime - this.playStartTime);
									this.totalLength = this.sourceLength;
									this.saveThumbnail(pathFile, path,
											this.sourceLength);
								}
							} catch (final Exception e2) {
								this.duration = -1L;

								MediaConfig.logEvent("Exception", e2.getMessage()
										+ ":Exception:step1 at" + "CFileBgmClip");
								return;
							}
						} else {
							// The cache directory does not exist yet; saveThumbnail creates it
							// with mkdir before writing the length file.
							try {
								if (flag) {
									int audioInfo = this.decoder
											.readDuration(this.sourcePath, this.fastSeek);
									if (audioInfo < 0)
										return;
									this.frame.frameWidth = 150;
									this.frame.frameHeight = 100;
									final Bitmap bt = BitmapUtils.decodeResource(QditorActivity.instance.getResources(),
											R.drawable.music);
									this.frame.bitmap = ThumbnailUtils
											.extractThumbnail(bt, 150,
													100);
								}
								this.sourceLength = this.decoder.getDuration();

								if (this.playEndTime == 0L) {
									this.playEndTime = this.sourceLength;
								}
								this.duration = (this.playEndTime - this.playStartTime);
								this.totalLength = this.sourceLength;
								this.saveThumbnail(pathFile, path,
										this.sourceLength);
							} catch (final Exception e) {
								this.duration = -1L;

								MediaConfig.logEvent("Exception", e.getMessage()
										+ ":Exception:step2 at" + "CFileBgmClip");
								return;
							}
						}
					} else {
						// A thumbnail already exists, so only duration is recomputed from the
						// current play range.
						this.duration = (this.playEndTime - this.playStartTime);
					}

				} else {
					// Without thumbnails the length is still read from the decoder, but no icon is
					// built and no cache file is written.
					try {
						int audioInfo = this.decoder
								.readDuration(this.sourcePath, this.fastSeek);
						if (audioInfo < 0)
							return;
						this.sourceLength = this.decoder.getDuration();
						if (this.playEndTime == 0L) {
							this.playEndTime = this.sourceLength;
						}
						this.duration = (this.playEndTime - this.playStartTime);
						this.totalLength = this.sourceLength;
					} catch (final Exception e) {
						this.duration = -1L;

						MediaConfig.logEvent("Exception", e.getMessage()
								+ ":Exception: step3 at" + "CFileBgmClip");
						return;
					}
				}
			} else if (!this.caption[0].equals("None")) {
				this.caption[0] = "Error";
				EditorUtil.cachePath += this.sourcePath + "\n";
			}

			if (flag) {
				super.loadThumbnail();
			}
		}
	}

	@Override
	public void dispose() {
		super.dispose();
		// Stopping and nulling happen under the decoder's lock so markPending and clearPending,
		// which lock the same object, do not interleave with teardown.
		synchronized (this.decoder) {
			this.decoder.stop();
			this.decoder = null;
		}
	}

	@Override
	public long markPending() {
		long result = 0L;
		// Requires fileExists, which loadSource sets; if open or resume fails, 0 is returned and
		// pending stays false.
		if ((this.hasSize) && (this.sourcePath != null) && (this.fileExists)) {
			synchronized (this.decoder) {
				if (this.decoder.open(this.sourcePath, 0L,
						this.fastSeek) < 0) {
					return result;
				}
				if (this.decoder.resume() < 0) {
					return result;
				}
			}
			result = super.markPending();
		}
		return result;
	}

	@Override
	public void clearPending() {
		if (this.pending) {
			synchronized (this.decoder) {
				this.decoder.pause();
				this.decoder.stop();
			}
			super.clearPending();
		}
	}

	public void release() {
		// Must run before dispose, because dispose nulls the decoder that clearPending locks and
		// stops.
		clearPending();
		dispose();
	}

	public boolean isBackground() {
		return this.background;
	}

	public void refresh() {
		if (this.decoder != null) {
			// Stops any running decode before the source is loaded again.
			this.decoder.stop();
		}
		this.loadSource(true);
	}

	@Override
	public void updateFrame() {
		// Seeks the decoder to the clip's play start without filling a frame.
		getFramePosition(playStartTime, false);
	}
}
