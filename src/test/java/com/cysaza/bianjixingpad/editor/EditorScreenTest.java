/*
 * Robolectric tests that open the editor activity through EditorScreens and then act as a user
 * would, through its views, dialogs and listeners. Flag 1 with a project name opens a new project,
 * and flag 2 with a saved file name reopens one. The library lists and timeline tracks are read
 * through static fields of QditorMainActivity and QditorApplication.cacheManager, and waitFor
 * polls them until background loading has filled them. Tests that reopen a project destroy the
 * first controller themselves before open replaces it; tearDown closes whatever is left. Files on
 * storage and AppSettings outlive a test, so tests clean up or allow for an earlier state.
 */
package com.cysaza.bianjixingpad.editor;

import static com.cysaza.bianjixingpad.EditorScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cysaza.bianjixingpad.EditorScreens;
import com.cysaza.bianjixingpad.QditorApplication;
import com.cysaza.bianjixingpad.R;
import com.cysaza.bianjixingpad.core.AppSettings;
import com.cysaza.bianjixingpad.core.MediaFiles;
import com.cysaza.bianjixingpad.effect.clip.Clip;
import com.cysaza.bianjixingpad.ui.activities.QditorMainActivity;
import com.cysaza.bianjixingpad.ui.activities.Tutorial2Activity;
import com.cysaza.bianjixingpad.ui.views.ImageTextItemView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;

/** The editor screen (QditorMainActivity), driven through its views as a user would. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class EditorScreenTest {
	/**
	 * The editor currently open; set by open and closed by tearDown.
	 */
	private ActivityController<QditorMainActivity> controller;

	/**
	 * Stores the controller before returning the activity, so tearDown can close it even if the
	 * test fails later.
	 */
	private QditorMainActivity open(int flag, String name) throws Exception {
		controller = EditorScreens.open(flag, name);
		return controller.get();
	}

	@After
	public void tearDown() {
		if (controller != null)
			EditorScreens.close(controller);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void newProjectShowsItsNameAndFillsTheLibraries() throws Exception {
		QditorMainActivity a = open(1, "My Story1");
		assertEquals("My Story1", text(a, R.id.txtProjectName));
		// One fx library entry for each item of the fx_effect_array resource.
		assertEquals(a.getResources().getStringArray(R.array.fx_effect_array).length,
				QditorMainActivity.fxAdapter.getClipCount());
		// the preset cells show their thumbnails, not "Loading…"
		assertTrue(((Clip) QditorMainActivity.fxAdapter.clips.get(0)).frame.bitmap != null);
		assertTrue(((Clip) QditorMainActivity.transAdapter.clips.get(0)).frame.bitmap != null);
		// a new project starts with the silent background-music clip
		Clip bgm = (Clip) QditorApplication.cacheManager.tracks[4].clips.get(0);
		// Track 4 holds that clip; the reopen test also finds exactly one clip there.
		assertEquals("None", bgm.caption[0]);
	}

	/** The source paths of a library list's clips. */
	private static java.util.List<String> paths(int count, java.util.function.IntFunction<Object> clip) {
		// Takes a count and a getter so both getColumnClip and an adapter's getItem fit; each item
		// is cast to Clip.
		java.util.List<String> paths = new java.util.ArrayList<String>();
		for (int i = 0; i < count; i++)
			paths.add(((Clip) clip.apply(i)).sourcePath);
		return paths;
	}

	@Test
	public void mediaOnTheDevicesStorageFillsTheVideoPhotoAndMusicLists() throws Exception {
		// The files go under the directory named by the EXTERNAL_STORAGE environment variable,
		// where the test expects the home screen's scan to find them.
		File storage = new File(System.getenv("EXTERNAL_STORAGE"));
		File[] media = { new File(storage, "DCIM/Camera/a.mp4"), new File(storage, "DCIM/Camera/b.mp4"),
				new File(storage, "Pictures/p.png"), new File(storage, "Music/song.mp3") };
		// The finally block deletes the files so they do not show in later tests' lists.
		try {
			for (File f : media) {
				f.getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(f);
				// Every file gets a small PNG body, the videos and the song included; the lists
				// only need a file that is not empty.
				Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
			}
			// the home screen scans the storage, then opens the editor
			ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
			// Runs the home screen first, as the app does before the editor.
			EditorScreens.home();
			// the videos were seen before (in the work folder the home screen set)
			EditorScreens.seenVideo(media[0], 5000);
			EditorScreens.seenVideo(media[1], 5000);
			open(1, "Device");
			// At-least counts here and containsAll below allow for other media already on the
			// storage.
			waitFor(() -> QditorMainActivity.mediaList.getBaseClipCount() >= 2 && QditorMainActivity.audioList.getBaseClipCount() >= 1
					&& QditorMainActivity.photoAdapter.getClipCount() >= 1);
			assertTrue(paths(QditorMainActivity.mediaList.getBaseClipCount(), QditorMainActivity.mediaList::getColumnClip)
					.containsAll(java.util.Arrays.asList(media[0].getPath(), media[1].getPath())));
			assertTrue(paths(QditorMainActivity.photoAdapter.getClipCount(), QditorMainActivity.photoAdapter::getItem)
					.contains(media[2].getPath()));
			assertTrue(paths(QditorMainActivity.audioList.getBaseClipCount(), QditorMainActivity.audioList::getColumnClip)
					.contains(media[3].getPath()));
		} finally {
			for (File f : media)
				f.delete();
		}
	}

	@Test
	public void savedProjectKeepsItsFileAndReopensWithItsName() throws Exception {
		QditorMainActivity a = open(1, "Trip");
		new File(MediaFiles.projectPath).mkdirs(); // made by the home screen in the app
		File photos = new File(MediaFiles.rootPath, "photos");
		photos.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(photos, "p.png"));
		Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// Type 12, the clipType the reopened project reports for this photo at the end.
		a.updateMediaDataDB(photos.getPath() + "/", "p.png", 12);
		// the user taps the photo once its thumbnail (and name) has loaded
		waitFor(() -> QditorMainActivity.photoAdapter.getClipCount() > 0
				&& ((Clip) QditorMainActivity.photoAdapter.getItem(0)).caption[0] != null);
		// a tap on the photo in the library puts it on the timeline
		a.timeline.applyClip((Clip) QditorMainActivity.photoAdapter.getItem(0));
		// Runs what the timeline posted before saving.
		shadowOf(Looper.getMainLooper()).idle();
		a.saveProject();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_projectnamesave).performClick();
		// Kept to compare after a second save and to reopen the project.
		String file = a.projectFileName;
		assertTrue(file.endsWith(".efs"));
		assertTrue(new File(MediaFiles.projectPath + file).exists());
		// The thumbnail is written next to the project file, with .thumb appended to its name.
		assertTrue(new File(MediaFiles.projectPath + file + ".thumb").exists());
		a.saveProject();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_projectnamesave).performClick();
		// A second save of the same project reuses its file name instead of making a new file.
		assertEquals(file, a.projectFileName);
		// Destroyed before open replaces the controller field.
		controller.pause().stop().destroy();

		// Flag 2 reopens the saved file; the project name comes back from the file.
		QditorMainActivity b = open(2, file);
		assertEquals("Trip", text(b, R.id.txtProjectName));
		assertEquals("Trip", b.projectName);
		// Track 0 fills asynchronously, so the test waits for its one clip.
		waitFor(() -> QditorApplication.cacheManager.tracks[0].clips.size() == 1);
		assertEquals(12, ((Clip) QditorApplication.cacheManager.tracks[0].clips.get(0)).clipType);
		assertEquals(1, QditorApplication.cacheManager.tracks[4].clips.size());
	}

	@Test
	public void tabsSwitchPanelsAndLists() throws Exception {
		QditorMainActivity a = open(1, "Tabs");
		// The shared list whose adapter each tab swaps.
		AbsListView list = (AbsListView) a.findViewById(R.id.listView);
		a.findViewById(R.id.imgTabTrans).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.listLayout).getVisibility());
		assertSame(QditorMainActivity.transAdapter, list.getAdapter());
		a.findViewById(R.id.imgTabImage).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.imageLayout).getVisibility());
		// Opening the image panel hides the list panel, and the filter sub-tab brings the list
		// back with the filter adapter.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.listLayout).getVisibility());
		a.findViewById(R.id.subTabFilter).performClick();
		assertSame(QditorMainActivity.filterAdapter, list.getAdapter());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.imageLayout).getVisibility());
		a.findViewById(R.id.imgTabAudio).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.audioLayout).getVisibility());
		assertTrue(a.findViewById(R.id.imgTabMedia).isSelected());
	}

	/** Clicks the entry of the file dialog's list that shows the given name. */
	private static void pick(ListView list, String name) {
		// Each row is built with getView to read its label, since the dialog's rows may not be
		// laid out; the click passes no view.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(((ImageTextItemView) list.getAdapter().getView(i, null, list)).getText().getText().toString())) {
				list.performItemClick(null, i, 0);
				return;
			}
		}
		// No row with that label fails the test.
		throw new AssertionError(name + " not listed");
	}

	@Test
	public void pickedVideoFolderJoinsTheVideoList() throws Exception {
		QditorMainActivity a = open(1, "Pick");
		File folder = new File(Environment.getExternalStorageDirectory(), "picked");
		folder.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(folder, "clip.mp4"));
		out.write(new byte[16]); // the media lists skip empty files
		out.close();
		// Counted before the pick, so the wait below can see the list grow.
		int before = QditorMainActivity.mediaList.getBaseClipCount();
		// a long press on the video folder tab opens the file dialog at the storage root
		a.findViewById(R.id.imgTabFile).performLongClick();
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.file_listview);
		// The first pick enters the folder, and the second chooses the file inside it.
		pick(list, "picked");
		pick(list, "clip.mp4");
		waitFor(() -> QditorMainActivity.mediaList.getBaseClipCount() > before);
		// The new clip is the last of the base clips.
		String path = QditorMainActivity.mediaList.getColumnClip(QditorMainActivity.mediaList.getBaseClipCount() - 1).sourcePath;
		assertEquals(new File(folder, "clip.mp4").getPath(), path);
	}

	@Test
	public void cameraPhotoJoinsThePhotoList() throws Exception {
		QditorMainActivity a = open(1, "Camera");
		// Storage is reported as mounted, so the capture can go ahead.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MediaRows media = new MediaRows();
		// MediaRows answers the MediaStore authority, so the row the editor inserts is kept in
		// media.row.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "com.example.camera";
		camera.activityInfo.name = "com.example.camera.Capture";
		// Gives the capture intent an activity to resolve to.
		shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
		a.findViewById(R.id.btnCapture).performClick();
		// The photo choice of the capture dialog starts the camera for a result, which the shadow
		// records and the next line takes.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_photo).performClick();
		Intent capture = shadowOf(a).getNextStartedActivityForResult().intent;
		// the camera app writes the picture to the path the editor registered in MediaStore
		File photo = new File(media.row.getAsString(MediaStore.MediaColumns.DATA));
		photo.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// The result carries no data, so the editor must find the photo at the path it registered.
		shadowOf(a).receiveResult(capture, Activity.RESULT_OK, null);
		waitFor(() -> QditorMainActivity.photoAdapter.getClipCount() > 0);
		assertEquals(photo.getPath(), ((Clip) QditorMainActivity.photoAdapter.getItem(0)).sourcePath);
		assertEquals(View.VISIBLE, a.findViewById(R.id.listLayout).getVisibility());
	}

	/** Stands in for the MediaStore of an Android 4 device, which still takes the file path (_data). */
	public static class MediaRows extends ContentProvider {
		/**
		 * The last values passed to insert, read back by the camera test.
		 */
		ContentValues row;
		@Override public boolean onCreate() { return true; }
		/**
		 * Answers with the given uri plus /1 as the new row; the other operations return fixed
		 * values.
		 */
		@Override public Uri insert(Uri uri, ContentValues values) { row = values; return Uri.withAppendedPath(uri, "1"); }
		@Override public int delete(Uri uri, String s, String[] a) { return 1; }
		@Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
		@Override public String getType(Uri uri) { return null; }
	}

	@Test
	public void recordedFileJoinsTheAudioList() throws Exception {
		QditorMainActivity a = open(1, "Voice");
		new File(MediaFiles.workPath).mkdirs(); // made by the home screen in the app
		// Counted before recording, so the added take sits at index before.
		int before = QditorMainActivity.audioList.getBaseClipCount();
		a.findViewById(R.id.btnRecord).performClick();
		Dialog record = ShadowDialog.getLatestDialog();
		record.findViewById(R.id.btn_rec_start).performClick();
		// the microphone (Robolectric's silent one) is read on a worker thread; stop once it writes
		File take = new File(MediaFiles.workPath, "recordtemp.bak");
		// Polls for up to 200 × 10 ms, two seconds, until the temp take has bytes; after that the
		// test goes on regardless.
		for (int i = 0; i < 200 && take.length() == 0; i++)
			Thread.sleep(10);
		record.findViewById(R.id.btn_rec_stop).performClick();
		record.findViewById(R.id.btn_rec_confirm).performClick(); // plays the take back
		record.findViewById(R.id.btn_rec_add).performClick();
		// Adding closes the dialog and appends one clip to the audio list.
		assertFalse(record.isShowing());
		assertEquals(before + 1, QditorMainActivity.audioList.getBaseClipCount());
		Clip voice = QditorMainActivity.audioList.getColumnClip(before);
		// The take joins the list as a .wav file.
		assertTrue(voice.caption[0].endsWith(".wav"));
		assertTrue(new File(voice.sourcePath).length() >= 44); // a WAV header at least
	}

	@Test
	public void backCancelFinishesWithoutSaving() throws Exception {
		QditorMainActivity a = open(1, "Back");
		// Back asks whether to save; No finishes with no name dialog, so projectFileName stays
		// null.
		a.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_question_no).performClick();
		assertTrue(a.isFinishing());
		assertNull(a.projectFileName);
	}

	@Test
	public void backConfirmSavesThenFinishes() throws Exception {
		QditorMainActivity a = open(1, "Leave");
		// The project folder must exist for the save to write into.
		new File(MediaFiles.projectPath).mkdirs();
		a.onBackPressed();
		// Yes leads to the name dialog, whose save button writes the file and finishes the
		// activity.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_question_yes).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_projectnamesave).performClick();
		assertTrue(a.isFinishing());
		assertTrue(new File(MediaFiles.projectPath + a.projectFileName).exists());
	}

	@Test
	public void volumeBarSetsTheStreamAndFollowsOutsideChanges() throws Exception {
		QditorMainActivity a = open(1, "Volume");
		AudioManager am = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
		SeekBar bar = (SeekBar) a.findViewById(R.id.seekVolume);
		// The bar is driven to the stream's maximum by calling its listener with fromUser true.
		int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, max, true);
		assertEquals(max, am.getStreamVolume(AudioManager.STREAM_MUSIC));
		// A change made outside the editor, with no flags.
		am.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
		// The notification on the system settings URI, delivered once the looper idles, moves the
		// bar to the stream's new volume of 1.
		a.getContentResolver().notifyChange(Settings.System.CONTENT_URI, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, bar.getProgress());
	}

	@Test
	public void secondTutorialOpensOnce() throws Exception {
		// AppSettings is read through the application context before the editor can change the
		// flag.
		Context app = RuntimeEnvironment.getApplication();
		// AppSettings is a process-wide singleton, so an earlier test may have shown it already
		boolean pending = AppSettings.getInstance(app).isTutorial2Pending();
		QditorMainActivity a = open(1, "One");
		// The first open starts Tutorial2Activity exactly when the flag was pending.
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals(pending, started != null
				&& Tutorial2Activity.class.getName().equals(started.getComponent().getClassName()));
		controller.pause().stop().destroy();
		// A second open starts nothing, and the flag stays cleared.
		QditorMainActivity b = open(1, "Two");
		assertNull(shadowOf(b).getNextStartedActivity());
		assertFalse(AppSettings.getInstance(app).isTutorial2Pending());
	}
}
