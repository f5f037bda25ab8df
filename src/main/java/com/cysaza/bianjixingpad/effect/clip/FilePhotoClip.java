/*
 * Shows a still photo as a clip. The path constructor reads the EXIF orientation into rotateAngle.
 * loadThumbnail() builds a 150x100 preview in frame, reusing a raw pixel dump cached under the
 * work path or else decoding the file and writing that dump. markPending() decodes a larger copy
 * into frame2, which renderFrame() rotates and draws over black until clearPending() frees it.
 * cacheKey identifies the source file for the thumbnail cache, while cacheKey2 also folds in
 * rotation and aspect mode and is what getCacheKey() returns.
 */
package com.cysaza.bianjixingpad.effect.clip;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;

import com.cysaza.bianjixingpad.QditorActivity;
import com.cysaza.bianjixingpad.ui.activities.QditorMainActivity;
import com.cysaza.bianjixingpad.core.BitmapUtils;
import com.cysaza.bianjixingpad.core.EditorUtil;
import com.cysaza.bianjixingpad.core.FrameCache;
import com.cysaza.bianjixingpad.core.MediaConfig;
import com.cysaza.bianjixingpad.core.MediaFiles;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class FilePhotoClip extends EffectClip {
    /**
     * Appended to logged exception messages to show where they came from.
     */
    private final String tag = "CFilePhotoClip";

    /**
     * Large decode of the photo used for rendering. It holds a bitmap only between markPending()
     * and clearPending().
     */
    public FrameCache frame2 = new FrameCache();
    /**
     * Set once loadThumbnail() has read or built a thumbnail, and cleared when that fails.
     */
    public boolean loaded2 = false;

    /**
     * Hash of path, rotateAngle and originalAspect, refreshed in markPending() and
     * onRotationChanged().
     */
    public int cacheKey2 = 0;

    public FilePhotoClip() {
        super(0, 0, 12L);
        // A still image has no length of its own, so the same fixed 3600000 that ImageClip uses
        // serves as its source length.
        sourceLength = 3600000L;
    }

    public FilePhotoClip(long start, long end, String path) {
        super(start, end, 12L);

        sourcePath = path;
        sourceLength = 3600000L;

        // Only this constructor has a path, so only it reads a rotation from the file.
        rotateAngle = readExifRotation(path);
    }

    /**
     * Maps the EXIF orientation to degrees. The 90, 180 and 270 rotations give those angles.
     * Normal, mirrored or transposed orientations, a missing tag (default 1) and read errors all
     * give 0.
     */
    private int readExifRotation(String path) {
        int result = 0;
        // Read rotation information from Image file
        try {
            ExifInterface exifReader = new ExifInterface(path);
            int rotateAngle = exifReader.getAttributeInt("Orientation", 1);

            if (rotateAngle == ExifInterface.ORIENTATION_ROTATE_90) {
                result = 90;
            } else if (rotateAngle == ExifInterface.ORIENTATION_ROTATE_180) {
                result = 180;
            } else if (rotateAngle == ExifInterface.ORIENTATION_ROTATE_270) {
                result = 270;
            }
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * Load file to thumbnail frame (frame), always drawn to 150*100
     */
    private boolean loadThumbnail(int rotate) {
        // Returns false and drops any existing thumbnail when decoding fails. On success the
        // decoded source is recycled after use.
        frame.frameWidth = 150;
        frame.frameHeight = 100;

        Bitmap orig = BitmapUtils.decodeScaledFile(sourcePath, frame.frameWidth,
                frame.frameHeight);
        if (orig == null) {
            BitmapUtils.recycleBitmap(frame.bitmap);
            frame.bitmap = null;
            return false;
        } else {
            // Unrotated: originalAspect keeps the whole picture fitted into 150x100; otherwise
            // extractThumbnail center-crops to fill it.
            if (rotate == 0) {
                if (originalAspect) {
                    frame.bitmap = fitBitmap(orig, frame.frameWidth, frame.frameHeight);
                } else {
                    frame.bitmap = ThumbnailUtils.extractThumbnail(orig, frame.frameWidth,
                            frame.frameHeight);
                }
            } else {
                // Rotated: the crop is taken from the unrotated image and then turned by the
                // matrix. The cached-file reader in loadThumbnail() expects swapped dimensions for
                // 90 and 270 degrees when originalAspect is off. With originalAspect, the turned
                // crop is fitted back into 150x100.
                Bitmap rotResult = ThumbnailUtils.extractThumbnail(orig, frame.frameWidth,
                        frame.frameHeight);
                Matrix cropMatrix = new Matrix();
                cropMatrix.setRotate(rotate);
                frame.bitmap = BitmapUtils.cropBitmap(rotResult, 0, 0, rotResult.getWidth(),
                        rotResult.getHeight(), cropMatrix, false);
                // The intermediate crop is recycled once the rotated bitmap exists.
                BitmapUtils.recycleBitmap(rotResult);

                if (originalAspect) {
                    Bitmap fitResult = fitBitmap(frame.bitmap, frame.frameWidth, frame.frameHeight);
                    BitmapUtils.recycleBitmap(frame.bitmap);
                    frame.bitmap = fitResult;
                }
            }

            BitmapUtils.recycleBitmap(orig);
            return true;
        }
    }

    @Override
    public void updateFrame() {
        // do nothing, frame2 prepared in markPending

    }

    @Override
    public long renderFrame(FrameCache outFrame, long timestamp, int qualityHint, boolean relative) {
        long result = 0;

        if (pending && fileExists) {
            if (frame2.bitmap != null) {
                Canvas canvas = new Canvas(outFrame.bitmap);
                Paint paint = new Paint();
                paint.setFilterBitmap(true);

                // Always draw with black background
                canvas.drawRGB(0, 0, 0);

                // Handle rotation
                Matrix cropMatrix = new Matrix();
                // frame2 stays as decoded and the rotated bitmap is built on each call, so a new
                // rotateAngle shows on the next frame without decoding again.
                cropMatrix.postRotate(rotateAngle);
                Bitmap origBitmap = BitmapUtils.cropBitmap(frame2.bitmap, 0, 0,
                        frame2.bitmap.getWidth(), frame2.bitmap.getHeight(), cropMatrix, true);

                // Without originalAspect the photo is stretched over the whole frame.
                Rect dstRect = new Rect(0, 0, outFrame.frameWidth, outFrame.frameHeight);
                if (originalAspect) {
                    float scaledPhotoY, scaledFrameY;
                    scaledPhotoY = (float) origBitmap.getHeight() / origBitmap.getWidth();
                    scaledFrameY = (float) outFrame.frameHeight / outFrame.frameWidth;
                    // If the photo is relatively taller than the frame, it is scaled to full
                    // height and centered horizontally. For example, a 1000x1500 photo in a
                    // 1280x720 frame gets width 720/1500*1000 = 480, left (1280-480)/2 = 400 and
                    // right 880. Otherwise it is scaled to full width and centered vertically, and
                    // the black fill shows in the bars.
                    if (scaledPhotoY > scaledFrameY) {
                        float scaledWidth = (float) outFrame.frameHeight / origBitmap.getHeight()
                                * origBitmap.getWidth();
                        dstRect.left = (int) ((outFrame.frameWidth - scaledWidth) / 2);
                        dstRect.right = (int) scaledWidth + dstRect.left;
                    } else {
                        float scaledHeight = (float) outFrame.frameWidth / origBitmap.getWidth()
                                * origBitmap.getHeight();
                        dstRect.top = (int) ((outFrame.frameHeight - scaledHeight) / 2);
                        dstRect.bottom = (int) scaledHeight + dstRect.top;
                    }
                }

                Rect srcRect = new Rect(0, 0, origBitmap.getWidth(), origBitmap.getHeight());
                canvas.drawBitmap(origBitmap, srcRect, dstRect, paint);
            }
            result = 1;
        }

        return result;
    }

    @Override
    public void onRotationChanged(int rotation) {
        // Rebuilds the thumbnail with the new angle. It then refreshes cacheKey2 from the
        // rotateAngle field with the same formula markPending() uses.
        loadThumbnail(rotation);
        cacheKey2 = EditorUtil.hashString(sourcePath + rotateAngle + originalAspect);
    }

    /**
     * After copying, the play window is reset to span the whole duration.
     */
    public void copyPhotoFrom(FilePhotoClip src) {
        super.copyFrom(src);
        playStartTime = 0;
        playEndTime = duration;
    }

    /**
     * Writes frame.bitmap as raw ARGB_8888 pixels, with no header, to outPath/p<cacheKey>.thb, the
     * name pattern loadThumbnail() looks for. The shared 60000-byte buffer equals 150*100*4, one
     * thumbnail, and all of it is written. Any exception, including a missing frame.bitmap, is
     * swallowed here, so no file may appear.
     */
    public void saveThumbnail(File thbFile, String outPath) {
        try {
            // mkdir creates only the last directory level. When called from loadThumbnail(),
            // outPath is this same directory.
            thbFile.mkdir();
            String outFileName = outPath + "/p" + cacheKey + ".thb";

            if (QditorMainActivity.frameBuffer == null) {
                QditorMainActivity.frameBuffer = new byte[60000];
            }

            FileOutputStream thbOut = new FileOutputStream(outFileName);
            try {

            // Other configs are converted first so the dump always has 4 bytes per pixel, matching
            // what the reader expects.
            if (frame.bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
                Bitmap convertBitmap = frame.bitmap
                        .copy(Bitmap.Config.ARGB_8888, true);
                convertBitmap.copyPixelsToBuffer(ByteBuffer
                        .wrap(QditorMainActivity.frameBuffer));
                BitmapUtils.recycleBitmap(convertBitmap);
            } else {
                frame.bitmap.copyPixelsToBuffer(ByteBuffer
                        .wrap(QditorMainActivity.frameBuffer));
            }

            thbOut.write(QditorMainActivity.frameBuffer);
            } finally {
                thbOut.close();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void transferXml(XmlSerializer xmlWriter, XmlPullParser xmlReader,
                            boolean output) throws IOException {
        super.transferXml(xmlWriter, xmlReader, output);
    }

    /**
     * Seeking does nothing for a still image.
     */
    @Override
    public long seek(long newTime, int qualityHint) {
        return 0;
    }

    /**
     * Returns at once when already loaded. For files it sets fileExists and derives cacheKey once
     * from path, modification time and length, so an edited file gets a new cache directory. It
     * then reads the first p*.thb there, or builds and saves one.
     */
    public void loadThumbnail() {
        if (isLoaded()) {
            return;
        }

        super.loadThumbnail();

        boolean isAsset = sourcePath.indexOf(MediaFiles.qditorPath) == 0;
        File mediaFile = new File(sourcePath);
        fileExists = mediaFile.exists();

        if (!isAsset) {
            if (fileExists) {
                if (cacheKey == 0) {
                    cacheKey = (sourcePath + mediaFile.lastModified() + mediaFile
                            .length()).hashCode();
                }

                // A thumbnail is built only when wanted and not already in memory.
                if (showThumbnail && frame.bitmap == null) {
                    String thbPath = MediaFiles.workPath + "Thumbnail"
                            + "/" + cacheKey;
                    File thbFile = new File(thbPath);

                    if (thbFile.exists()) {
                        File[] allFiles = thbFile.listFiles();
                        boolean created = false;
                        // Only the first matching file is read; any others are ignored.
                        for (int i = 0; i < allFiles.length; i++) {
                            String nowName = allFiles[i].getName();
                            if (nowName.endsWith(".thb")
                                    && nowName.startsWith("p")) {
                                thbPath = thbPath + "/"
                                        + allFiles[i].getName();
                                frame.frameWidth = 150;
                                frame.frameHeight = 100;

                                try {
                                    FileInputStream rawInput = new FileInputStream(thbPath);
                                    try {
                                    // 150*100*4 bytes, one ARGB_8888 thumbnail as written by
                                    // saveThumbnail().
                                    byte[] frameBytes = new byte[frame.frameWidth
                                            * frame.frameHeight * 4];
                                    rawInput.read(frameBytes);

                                    // If rotated landscape/portrait, recalculate frame size
                                    if (rotateAngle == 0 || rotateAngle == 180 || originalAspect) {
                                        frame.bitmap = BitmapUtils.createArgbBitmap(
                                                frame.frameWidth, frame.frameHeight,
                                                Bitmap.Config.ARGB_8888);
                                    } else {
                                        frame.bitmap = BitmapUtils.createArgbBitmap(
                                                frame.frameHeight, frame.frameWidth,
                                                Bitmap.Config.ARGB_8888);
                                    }

                                    frame.bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(frameBytes));
                                    } finally {
                                        rawInput.close();
                                    }
                                } catch (Exception e) {
                                    // A read failure returns before caption and play range are
                                    // set.
                                    loaded2 = false;
                                    MediaConfig.logEvent("Exception",
                                            e.getMessage() + ":"
                                                    + "Exception: step1" + " at" + tag);
                                    return;
                                }

                                loaded2 = true;
                                created = true;
                                break;
                            }
                        }

                        // The directory exists but holds no thumbnail file, so one is built from
                        // the image and written there.
                        if (!created) {
                            if (!loadThumbnail(rotateAngle)) {
                                loaded2 = false;
                                return;
                            }

                            loaded2 = true;
                            try {
                                saveThumbnail(thbFile, thbPath);
                            } catch (Exception e) {
                                loaded2 = false;
                                MediaConfig.logEvent("Exception",
                                        e.getMessage() + ":"
                                                + "Exception: step2" + " at" + tag);
                                return;
                            }
                        }
                    } else {
                        // No cache directory yet: build the thumbnail and create the directory
                        // while saving.
                        if (!loadThumbnail(rotateAngle)) {
                            loaded2 = false;
                            return;
                        }

                        loaded2 = true;
                        try {
                            saveThumbnail(thbFile, thbPath);
                        } catch (Exception e) {
                            loaded2 = false;
                            MediaConfig.logEvent("Exception",
                                    e.getMessage() + ":"
                                            + "Exception: step3" + " at" + tag);
                            return;
                        }
                    }
                }

                // Caption shows the file name, and the play window covers the full duration.
                caption[0] = MediaFiles.getFileName(sourcePath);
                playStartTime = 0;
                playEndTime = duration;
            } else {
                caption[0] = "Error";
                // Unreadable sources are collected as newline-separated entries in this shared
                // string.
                EditorUtil.cachePath += sourcePath + "\n";
            }
        } else {
            AssetManager asset = QditorActivity.appContext.getAssets();
            try {
                // The asset is opened only to prove it exists. Its contents are not read here, and
                // the finally block closes the stream.
                InputStream assetInput = asset.open(sourcePath,
                        AssetManager.ACCESS_BUFFER);
                try {

                if (showThumbnail && frame.bitmap == null) {
                    // A failed decode returns early, leaving fileExists and caption unchanged.
                    if (!loadThumbnail(rotateAngle)) {
                        return;
                    }
                    loaded2 = true;
                }

                fileExists = true;
                caption[0] = MediaFiles.getFileName(sourcePath);
                playStartTime = 0;
                playEndTime = duration;
                } finally {
                if (assetInput != null) {
                    assetInput.close();
                }
                }
            } catch (Exception e) {
                caption[0] = "Error";
                MediaConfig.logEvent("Exception", e.getMessage() + ":"
                        + "Exception: step4" + " at" + tag);
                EditorUtil.cachePath += sourcePath + "\n";
            }
        }
    }

    @Override
    public void releaseThumbnail() {
        // Clears the caption so the next load sets it again.
        caption[0] = "";
        super.releaseThumbnail();
    }

    /**
     * release() calls only this, not clearPending(). clearPending() reads frame2 without a null
     * check, and frame2 is null after this runs.
     */
    public void dispose() {
        super.dispose();

        if (frame2 != null) {
            frame2.recycle();
        }
        frame2 = null;
    }

    @Override
    public long markPending() {
        // Decoding happens only on the move into pending, with 1280 passed to decodeFileSized.
        // Width and height are updated only on success, so a failed decode leaves a null bitmap
        // that renderFrame() skips.
        if (!pending) {
            cacheKey2 = EditorUtil.hashString(sourcePath + rotateAngle
                    + originalAspect);

            Bitmap orig = BitmapUtils.decodeFileSized(sourcePath, 1280);
            frame2.bitmap = orig;
            if (orig != null) {
                frame2.frameWidth = orig.getWidth();
                frame2.frameHeight = orig.getHeight();
            }

            super.markPending();
        }

        return 0;
    }

    @Override
    public void clearPending() {
        super.clearPending();

        if (frame2.bitmap != null) {
            BitmapUtils.recycleBitmap(frame2.bitmap);
            frame2.bitmap = null;
        }
    }

    @Override
    public boolean isReady() {
        super.isReady();
        return loadThumbnail(rotateAngle);
    }

    public void release() {
        dispose();
    }

    /**
     * Returns cacheKey2 rather than the file-based cacheKey, so the key changes with rotation and
     * aspect mode.
     */
    public int getCacheKey() {
        return cacheKey2;
    }
}
