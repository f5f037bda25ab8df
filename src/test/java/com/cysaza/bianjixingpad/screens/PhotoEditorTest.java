package com.cysaza.bianjixingpad.screens;

import static com.cysaza.bianjixingpad.EditorScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.cysaza.bianjixingpad.EditorScreens;
import com.cysaza.bianjixingpad.R;
import com.cysaza.bianjixingpad.core.MediaFiles;
import com.cysaza.bianjixingpad.effect.clip.FilePhotoClip;
import com.cysaza.bianjixingpad.ui.activities.DisplaySettingActivity;
import com.cysaza.bianjixingpad.ui.activities.QditorMainActivity;
import com.cysaza.bianjixingpad.ui.views.CTimelineCtrl;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The photo editor (DisplaySettingActivity) on a photo clip of the editor's timeline. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class PhotoEditorTest {

	private ActivityController<QditorMainActivity> editor;
	private ActivityController<DisplaySettingActivity> photoEditor;

	@After
	public void tearDown() {
		if (photoEditor != null)
			photoEditor.pause().stop().destroy();
		if (editor != null)
			EditorScreens.close(editor);
		ExportScreenTest.resetStatics();
		PlayerScreenTest.deleteWritten();
	}

	private DisplaySettingActivity openPhotoEditor() {
		photoEditor = Robolectric.buildActivity(DisplaySettingActivity.class).setup();
		return photoEditor.get();
	}

	/** Opens the editor with one selected photo clip on its timeline. */
	private FilePhotoClip editorWithPhoto() throws Exception {
		editor = EditorScreens.open(1, "Photos");
		File photo = new File(MediaFiles.rootPath, "photo.png");
		photo.getParentFile().mkdirs();
		Bitmap image = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		image.eraseColor(Color.BLUE);
		PlayerScreenTest.written.add(photo);
		FileOutputStream out = new FileOutputStream(photo);
		image.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		FilePhotoClip clip = new FilePhotoClip(0, 3000, photo.getPath());
		clip.caption[0] = "photo.png";
		editor.get().timeline.applyClip(clip);
		waitFor(() -> CTimelineCtrl.instance.getSelectedClip() instanceof FilePhotoClip);
		return (FilePhotoClip) CTimelineCtrl.instance.getSelectedClip();
	}

	@Test
	public void barsUndoAndConfirmWriteTheEditedPhotoIntoTheClip() throws Exception {
		FilePhotoClip placed = editorWithPhoto();
		DisplaySettingActivity a = openPhotoEditor();
		// saturation bar: one drag is one undo step
		SeekBar bar = (SeekBar) a.findViewById(R.id.sb_baohedu);
		SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
		drag.onStartTrackingTouch(bar);
		bar.setProgress(80);
		drag.onProgressChanged(bar, 80, true);
		drag.onStopTrackingTouch(bar);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, a.undoStates.size());
		a.findViewById(R.id.btn_back).performClick();
		assertEquals(50, bar.getProgress());
		assertEquals(0, a.undoStates.size());

		// the mosaic brush on the preview records its stroke
		a.findViewById(R.id.btn_section_mosaic).performClick();
		View preview = a.findViewById(R.id.preview_view);
		int cx = preview.getWidth() / 2;
		int cy = preview.getHeight() / 2;
		preview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, cx, cy, 0));
		preview.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, cx + 60, cy, 0));
		preview.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, cx + 60, cy, 0));
		assertTrue(a.strokeRecords.size() >= 2);
		// back to the original picture and neutral bars
		bar.setProgress(20);
		a.findViewById(R.id.btn_origin).performClick();
		assertEquals(50, ((SeekBar) a.findViewById(R.id.sb_baohedu)).getProgress());

		a.findViewById(R.id.btn_confirm).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
		assertTrue(placed.sourcePath, placed.sourcePath.startsWith(MediaFiles.workPath + "tmpImage/"));
		assertTrue(placed.sourcePath.endsWith(".jpg"));
		assertTrue(new File(placed.sourcePath).exists());
		PlayerScreenTest.written.add(new File(placed.sourcePath));
		assertEquals(0, placed.rotateAngle);
	}

	@Test
	public void recycleTakesTheClipOffTheTimeline() throws Exception {
		FilePhotoClip placed = editorWithPhoto();
		assertTrue(CTimelineCtrl.instance.tracks[0].clips.contains(placed));
		DisplaySettingActivity a = openPhotoEditor();
		a.findViewById(R.id.btn_recycle).performClick();
		assertTrue(a.isFinishing());
		waitFor(() -> !CTimelineCtrl.instance.tracks[0].clips.contains(placed));
	}
}
