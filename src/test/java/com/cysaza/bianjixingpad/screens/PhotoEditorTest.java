/*
 * Robolectric tests with native graphics for the photo editor, opened on a photo clip that sits in
 * the main editor's timeline. editorWithPhoto writes a 200x150 checkerboard PNG under
 * MediaFiles.rootPath, applies a FilePhotoClip of it and waits until the timeline has it selected;
 * openPhotoEditor then starts DisplaySettingActivity with no intent extras. Edits are made by
 * calling the seek bars' listeners directly and by sending touch events. edited presses OK and
 * decodes the JPEG that was written to the clip's sourcePath. stats reduces those pixels to four
 * means (grey level, colour spread, red minus blue, and edge strength), so the tests compare the
 * effect of each edit instead of exact pixels. tearDown closes both screens and deletes the files
 * written.
 */
package com.cysaza.bianjixingpad.screens;

import static com.cysaza.bianjixingpad.EditorScreens.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.cysaza.bianjixingpad.EditorScreens;
import com.cysaza.bianjixingpad.NativeGraphics;
import com.cysaza.bianjixingpad.R;
import com.cysaza.bianjixingpad.core.MediaFiles;
import com.cysaza.bianjixingpad.effect.clip.FilePhotoClip;
import com.cysaza.bianjixingpad.ui.activities.DisplaySettingActivity;
import com.cysaza.bianjixingpad.ui.activities.QditorMainActivity;
import com.cysaza.bianjixingpad.ui.views.CTimelineCtrl;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The photo editor (DisplaySettingActivity) on a photo clip of the editor's timeline. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Category(NativeGraphics.class)
public class PhotoEditorTest {

	private ActivityController<QditorMainActivity> editor;
	private ActivityController<DisplaySettingActivity> photoEditor;
	/**
	 * Width of the last bitmap passed to pixels; stats uses it to turn x and y into an array
	 * index, so pixels must run on a bitmap before stats reads that bitmap's array.
	 */
	private int jpegWidth;

	@Before
	public void setUp() {
		NativeGraphics.copyPixelsOnce();
	}

	@After
	public void tearDown() {
		if (photoEditor != null)
			photoEditor.pause().stop().destroy();
		// Either controller can still be null when a test fails before opening that screen.
		if (editor != null)
			EditorScreens.close(editor);
		// Clears CTimelineCtrl.instance and the encoder statics that the editor left set.
		ExportScreenTest.resetStatics();
		PlayerScreenTest.deleteWritten();
	}

	private DisplaySettingActivity openPhotoEditor() {
		photoEditor = Robolectric.buildActivity(DisplaySettingActivity.class).setup();
		return photoEditor.get();
	}

	/** Opens the editor with one selected photo clip on its timeline: a grey and red checkerboard of 5 px squares. */
	private FilePhotoClip editorWithPhoto() throws Exception {
		editor = EditorScreens.open(1, "Photos");
		File photo = new File(MediaFiles.rootPath, "photo.png");
		photo.getParentFile().mkdirs();
		// The array is row-major and 200 wide, so x is i % 200 and y is i / 200; the parity of x/5
		// + y/5 picks the colour. For example, i = 205 gives x = 5 and y = 1, so 1 + 0 is odd and
		// the pixel is red.
		int[] checker = new int[200 * 150];
		for (int i = 0; i < checker.length; i++)
			checker[i] = (i % 200 / 5 + i / 200 / 5) % 2 == 0 ? Color.GRAY : Color.RED;
		Bitmap image = Bitmap.createBitmap(checker, 200, 150, Bitmap.Config.ARGB_8888);
		PlayerScreenTest.written.add(photo);
		FileOutputStream out = new FileOutputStream(photo);
		image.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		FilePhotoClip clip = new FilePhotoClip(0, 3000, photo.getPath());
		clip.caption[0] = "photo.png";
		editor.get().timeline.applyClip(clip);
		// Applying the clip may finish later, so the test polls; the selected clip it returns is
		// the object whose sourcePath later assertions read.
		waitFor(() -> CTimelineCtrl.instance.getSelectedClip() instanceof FilePhotoClip);
		return (FilePhotoClip) CTimelineCtrl.instance.getSelectedClip();
	}

	/** A mosaic brush stroke on the preview, from its middle 60 px to the right. */
	private static void mosaicStroke(DisplaySettingActivity a) {
		// The mosaic section is chosen before touching, so the stroke is a mosaic brush stroke.
		a.findViewById(R.id.btn_section_mosaic).performClick();
		View preview = a.findViewById(R.id.preview_view);
		// The centre comes from the preview's laid-out size, which setup has already produced.
		int cx = preview.getWidth() / 2;
		int cy = preview.getHeight() / 2;
		// One gesture: down at the centre, a single move 60 px to the right, then up there, with
		// event times 0, 10 and 20.
		preview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, cx, cy, 0));
		preview.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, cx + 60, cy, 0));
		preview.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, cx + 60, cy, 0));
	}

	@Test
	public void barsUndoAndConfirmWriteTheEditedPhotoIntoTheClip() throws Exception {
		FilePhotoClip placed = editorWithPhoto();
		DisplaySettingActivity a = openPhotoEditor();
		// saturation bar: one drag is one undo step
		SeekBar bar = (SeekBar) a.findViewById(R.id.sb_baohedu);
		// Calling the listener directly stands in for a user drag; the start and stop tracking
		// calls bracket the change, and the assertions below check that the whole drag counts as
		// one undo step.
		SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
		drag.onStartTrackingTouch(bar);
		bar.setProgress(80);
		drag.onProgressChanged(bar, 80, true);
		drag.onStopTrackingTouch(bar);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, a.undoStates.size());
		// Back undoes that step: the bar returns to 50, its neutral value, and undoStates is empty
		// again.
		a.findViewById(R.id.btn_back).performClick();
		assertEquals(50, bar.getProgress());
		assertEquals(0, a.undoStates.size());

		// the mosaic brush on the preview records its stroke
		mosaicStroke(a);
		assertTrue(a.strokeRecords.size() >= 2);
		// back to the original picture and neutral bars
		bar.setProgress(20);
		a.findViewById(R.id.btn_origin).performClick();
		assertEquals(50, ((SeekBar) a.findViewById(R.id.sb_baohedu)).getProgress());

		a.findViewById(R.id.btn_confirm).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
		// Confirm writes a new JPEG under workPath + "tmpImage/" and points the clip at it; the
		// file is added to written so tearDown deletes it.
		assertTrue(placed.sourcePath, placed.sourcePath.startsWith(MediaFiles.workPath + "tmpImage/"));
		assertTrue(placed.sourcePath.endsWith(".jpg"));
		assertTrue(new File(placed.sourcePath).exists());
		PlayerScreenTest.written.add(new File(placed.sourcePath));
		assertEquals(0, placed.rotateAngle);
	}

	/** Opens the photo editor on the clip, edits, presses OK and reads the JPEG it wrote (its width in jpegWidth). */
	private int[] edited(FilePhotoClip placed, Consumer<DisplaySettingActivity> edit) {
		// Each call opens a fresh editor on the same clip, whose sourcePath is the JPEG written by
		// the previous call. The edits therefore pile up, and each result is compared with the one
		// before it.
		edit.accept(openPhotoEditor());
		photoEditor.get().findViewById(R.id.btn_confirm).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Destroyed and set to null so that the next call, and tearDown, do not touch a finished
		// screen.
		photoEditor.pause().stop().destroy();
		photoEditor = null;
		PlayerScreenTest.written.add(new File(placed.sourcePath));
		return pixels(BitmapFactory.decodeFile(placed.sourcePath));
	}

	private int[] pixels(Bitmap b) {
		jpegWidth = b.getWidth();
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		return px;
	}

	private static void drag(DisplaySettingActivity a, int id, int progress) {
		SeekBar bar = (SeekBar) a.findViewById(id);
		SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
		drag.onStartTrackingTouch(bar);
		bar.setProgress(progress);
		drag.onProgressChanged(bar, progress, true);
		drag.onStopTrackingTouch(bar);
	}

	/**
	 * Means over the pixels x0..x1-1 of rows y0..y1-1: grey level, max - min channel, red - blue, and the
	 * squared step in grey level to the next pixel.
	 */
	private double[] stats(int[] px, int x0, int y0, int x1, int y1) {
		double[] m = new double[4];
		for (int y = y0; y < y1; y++)
			for (int x = x0; x < x1; x++) {
				int c = px[y * jpegWidth + x], r = Color.red(c), g = Color.green(c), b = Color.blue(c);
				// The neighbour is pixel x + 1, so callers keep x1 at most jpegWidth - 1. The grey
				// difference uses integer division: channel sums of 384 against 381 give a step of
				// 1, which squares to 1.
				int n = px[y * jpegWidth + x + 1], step = (Color.red(n) + Color.green(n) + Color.blue(n) - r - g - b) / 3;
				m[0] += (r + g + b) / 3.0;
				m[1] += Math.max(r, Math.max(g, b)) - Math.min(r, Math.min(g, b));
				m[2] += r - b;
				m[3] += step * step;
			}
		for (int i = 0; i < 4; i++)
			m[i] /= (x1 - x0) * (y1 - y0);
		return m;
	}

	private double[] stats(int[] px) {
		// px holds whole rows, so its length divided by the width is the height; the last column
		// is left out because it has no right-hand neighbour.
		return stats(px, 0, 0, jpegWidth - 1, px.length / jpegWidth);
	}

	@Test
	public void adjustmentsChangeTheWrittenPhoto() throws Exception {
		FilePhotoClip placed = editorWithPhoto();
		// neutral bars leave the photo (scaled to the preview) as it was
		int[] plain = edited(placed, a -> drag(a, R.id.sb_liangdu, 50));
		int height = plain.length / jpegWidth;
		int[] photo = pixels(Bitmap.createScaledBitmap(BitmapFactory.decodeFile(
				new File(MediaFiles.rootPath, "photo.png").getPath()), jpegWidth, height, true));
		for (int i = 0; i < 3; i++)
			assertEquals(stats(photo)[i], stats(plain)[i], 1);
		int[] brighter = edited(placed, a -> drag(a, R.id.sb_liangdu, 80));
		assertTrue(stats(brighter)[0] > stats(plain)[0] + 20);
		int[] greyer = edited(placed, a -> drag(a, R.id.sb_baohedu, 20));
		// Lowering saturation to 20 brings the mean channel spread below 80% of the brighter
		// result's spread.
		assertTrue(stats(greyer)[1] < stats(brighter)[1] * 0.8);
		int[] warmer = edited(placed, a -> {
			// The colour section is opened first so that the blue-red bar is the one dragged; at
			// 100, red minus blue rises by more than 20.
			a.findViewById(R.id.btn_color_paint).performClick();
			drag(a, R.id.sb_bluered, 100);
		});
		assertTrue(stats(warmer)[2] > stats(greyer)[2] + 20);

		// a mosaic stroke from the middle to the right: the block of 23 px (the default strength 18 + 5) at the
		// middle turns one colour, the top left corner stays
		int[] mosaic = edited(placed, PhotoEditorTest::mosaicStroke);
		// Rounds the centre down to a multiple of the 23 px block. With a width of 640, 320 / 23 =
		// 13 gives bx = 299. The window bx+2..bx+20 stays 2 px inside the block's edges.
		int bx = jpegWidth / 2 / 23 * 23, by = height / 2 / 23 * 23;
		// Inside one flat-coloured block the step is near zero, so it falls below a tenth of its
		// value before the stroke.
		assertTrue(stats(mosaic, bx + 2, by + 2, bx + 21, by + 21)[3] * 10 < stats(warmer, bx + 2, by + 2, bx + 21, by + 21)[3]);
		// The 40x40 top-left corner lies away from the stroke, so its mean grey level stays within
		// 1.
		assertEquals(stats(warmer, 0, 0, 40, 40)[0], stats(mosaic, 0, 0, 40, 40)[0], 1);

		// Lowering the sharpness bar to 20 must at least halve the mean squared step.
		int[] softer = edited(placed, a -> drag(a, R.id.sb_qingxidu, 20));
		assertTrue(stats(softer)[3] < stats(mosaic)[3] / 2);
		// Reset gives back the picture the editor opened with
		int[] reset = edited(placed, a -> {
			drag(a, R.id.sb_liangdu, 90);
			a.findViewById(R.id.btn_origin).performClick();
		});
		assertArrayEquals(stats(softer), stats(reset), 0.1);
	}

	@Test
	public void recycleTakesTheClipOffTheTimeline() throws Exception {
		FilePhotoClip placed = editorWithPhoto();
		assertTrue(CTimelineCtrl.instance.tracks[0].clips.contains(placed));
		DisplaySettingActivity a = openPhotoEditor();
		// The screen finishes at once, but the clip may leave the timeline later, so the test
		// polls for that.
		a.findViewById(R.id.btn_recycle).performClick();
		assertTrue(a.isFinishing());
		waitFor(() -> !CTimelineCtrl.instance.tracks[0].clips.contains(placed));
	}
}
