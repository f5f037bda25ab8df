/*
 * Robolectric tests of the full-screen player, run on a project file made by writeProject. Each
 * test builds PlayerActivity with flag 2 and that file's name, presses its buttons, and checks the
 * labels, QditorApplication.player, dialogs, toasts and files. writeProject serializes a
 * project_info element and one empty image clip of the given length through the application's
 * cache manager. written collects each file a test creates, so deleteWritten can remove it in
 * tearDown; the other screen tests reuse these helpers too. openAndExport registers the fake
 * encoder, clears the target mp4 and clicks through the save, export and size dialogs.
 */
package com.cysaza.bianjixingpad.screens;

import static com.cysaza.bianjixingpad.EditorScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.widget.EditText;
import android.widget.SeekBar;
import android.os.Looper;
import android.util.Xml;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cysaza.bianjixingpad.EditorScreens;
import com.cysaza.bianjixingpad.QditorApplication;
import com.cysaza.bianjixingpad.R;
import com.cysaza.bianjixingpad.core.MediaFiles;
import com.cysaza.bianjixingpad.effect.clip.EmptyImageClip;
import com.cysaza.bianjixingpad.player.CPlayer;
import com.cysaza.bianjixingpad.ui.activities.PlayerActivity;
import com.cysaza.bianjixingpad.ui.dialogs.TrialMessageDialog;
import com.cysaza.bianjixingpad.ui.dialogs.VideoShareDialog;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.xmlpull.v1.XmlSerializer;

/** The full-screen player (PlayerActivity) on a saved project, driven through its buttons. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class PlayerScreenTest {
	private ActivityController<PlayerActivity> controller;

	@Before
	public void setUp() {
		// Resets statics before each test as well, so values left by any earlier test do not carry
		// over.
		ExportScreenTest.resetStatics();
	}

	@After
	public void tearDown() {
		if (controller != null)
			EditorScreens.close(controller);
		ExportScreenTest.resetStatics();
		deleteWritten();
	}

	/** Files the tests wrote into the app's shared folders (MediaFiles paths outlive a test). */
	static final java.util.List<File> written = new java.util.ArrayList<File>();

	static void deleteWritten() {
		for (File f : written) {
			f.delete();
			// Also removes a sibling named with ".thumb" appended, for example Beach.mp4.thumb,
			// whether or not one exists.
			new File(f.getPath() + ".thumb").delete();
		}
		// The list is static, so it is cleared to keep each test's cleanup to its own files.
		written.clear();
	}

	static String writeProject(String title) throws Exception {
		// The length is in milliseconds: 3000 is what the player test shows as "00:00:03.00".
		return writeProject(title, 3000);
	}

	/** A saved project with one image clip; project_info carries no duration on purpose. */
	static String writeProject(String title, long length) throws Exception {
		File dir = new File(MediaFiles.projectPath);
		dir.mkdirs();
		// The name is a millisecond timestamp; it is returned so the caller can pass it as
		// projectName.
		String file = System.currentTimeMillis() + ".efs";
		// Recorded before writing, so the file is deleted even if serializing throws.
		written.add(new File(dir, file));
		FileWriter out = new FileWriter(new File(dir, file));
		XmlSerializer s = Xml.newSerializer();
		s.setOutput(out);
		s.startDocument("UTF-8", true);
		s.startTag(null, "qditor");
		s.startTag(null, "project_info");
		s.attribute(null, "version", "1");
		// Starts out empty; the export test expects the path of the finished export to be written
		// here.
		s.attribute(null, "exportfile", "");
		s.attribute(null, "name", title);
		s.endTag(null, "project_info");
		EmptyImageClip clip = new EmptyImageClip(0, length, 0);
		clip.startTime = 0;
		clip.duration = length;
		clip.caption[0] = "";
		clip.sourcePath = "";
		// The clip is attached before syncXml so that the cache manager's output, written into s,
		// contains it.
		QditorApplication.cacheManager.attachImage(clip);
		QditorApplication.cacheManager.syncXml(s, null, true);
		QditorApplication.cacheManager.updateTracks(true);
		// Closed after the cache manager's output, so the clip ends up inside the qditor element.
		s.endTag(null, "qditor");
		s.endDocument();
		// Closing flushes the FileWriter; without it the project file could be left incomplete.
		out.close();
		return file;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void playsMovesTheTimeStepsForwardAndReportsAFailedExport() throws Exception {
		// The native player library is loaded for playback and export; the menu and rename tests
		// run without it.
		System.loadLibrary("ffplayer");
		String file = writeProject("Trip");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
				.putExtra("flag", 2).putExtra("projectName", file);
		controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
		final PlayerActivity a = controller.get();
		// Runs the messages the activity posted, so the name and total time labels are filled
		// before they are read.
		shadowOf(Looper.getMainLooper()).idle();
		final CPlayer player = QditorApplication.player;
		assertEquals("Trip", text(a, R.id.txtProjectName));
		// the total follows the player's timeline (message 4)
		assertEquals("00:00:03.00", text(a, R.id.txttotaltime));

		a.findViewById(R.id.imgbtnPlay).performClick();
		assertTrue(player.isPlaying());
		// Playback has started once the current time label leaves zero.
		waitFor(() -> !"00:00:00.00".equals(text(a, R.id.txtcurtime)));
		a.findViewById(R.id.imgbtnPlay).performClick();
		assertFalse(player.isPlaying());

		// forward by the seek step (1 s by default), the label follows while paused
		player.seekTo(0);
		waitFor(() -> player.getPlayTime() == 0);
		a.findViewById(R.id.imgbtnForward).performClick();
		waitFor(() -> "00:00:01.00".equals(text(a, R.id.txtcurtime)));

		// the end of the volume bar is the stream's maximum
		SeekBar sound = (SeekBar) a.findViewById(R.id.seekSound);
		AudioManager audio = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// A drag to the bar's end, sent through its listener, must set the music stream to its
		// maximum volume.
		shadowOf(sound).getOnSeekBarChangeListener().onProgressChanged(sound, max, true);
		assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		// a failed export is reported
		a.onStatus(false, true, "/nowhere/Trip.mp4");
		// The error toast is shown through the main looper, so the looper is idled before the
		// toast is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(a.getString(R.string.msg_save_err), ShadowToast.getTextOfLatestToast());

		a.findViewById(R.id.imgBtnExit).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void menusHideAfterFiveIdleSecondsAndComeBackOnATap() throws Exception {
		String file = writeProject("Menus");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
				.putExtra("flag", 2).putExtra("projectName", file);
		controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
		PlayerActivity a = controller.get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, a.bottomMenu.getVisibility());
		// Polls until the bottom menu hides; by then the top menu is INVISIBLE too, not GONE.
		waitFor(() -> a.bottomMenu.getVisibility() != View.VISIBLE);
		assertEquals(View.INVISIBLE, a.topMenu.getVisibility());
		// a tap in the middle of the picture
		ViewGroup background = (ViewGroup) a.findViewById(R.id.playscreenbackground);
		// A single ACTION_DOWN inside the picture is enough to show both menus again.
		background.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 300, 0));
		assertEquals(View.VISIBLE, a.bottomMenu.getVisibility());
		assertEquals(View.VISIBLE, a.topMenu.getVisibility());
	}

	private PlayerActivity openAndExport(String title, long length) throws Exception {
		System.loadLibrary("ffplayer");
		ExportScreenTest.registerEncoder();
		// The DCIM folder is created here because the main screen is not running, and any old mp4
		// is deleted so the file checks reflect only this export.
		new File(MediaFiles.dcimPath).mkdirs();
		new File(MediaFiles.dcimPath + "/" + title + ".mp4").delete();
		written.add(new File(MediaFiles.dcimPath + "/" + title + ".mp4"));
		String file = writeProject(title, length);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
				.putExtra("flag", 2).putExtra("projectName", file);
		controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
		PlayerActivity a = controller.get();
		shadowOf(Looper.getMainLooper()).idle();
		// Save opens a dialog; its file button opens the size dialog, whose OK starts the export.
		// The method returns right away, so callers wait for the result.
		a.findViewById(R.id.imgBtnSave).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_save_file).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_export_ok).performClick();
		return a;
	}

	@Test
	public void exportFromThePlayerOpensTheShareDialogWithTheFile() throws Exception {
		openAndExport("Beach", 2000);
		// The share dialog appears only after the export has finished.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof VideoShareDialog);
		assertTrue(new File(MediaFiles.dcimPath + "/Beach.mp4").exists());
	}

	@Test
	public void renameFromThePlayerRewritesTheProjectName() throws Exception {
		String file = writeProject("Old name");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
				.putExtra("flag", 2).putExtra("projectName", file);
		controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
		PlayerActivity a = controller.get();
		a.findViewById(R.id.imgBtnSave).performClick();
		// The project button opens the name dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_save_proj).performClick();
		Dialog names = ShadowDialog.getLatestDialog();
		((EditText) names.findViewById(R.id.txtprojectname)).setText("New name");
		names.findViewById(R.id.btn_projectnamesave).performClick();
		assertEquals("New name", text(a, R.id.txtProjectName));
		String xml = new String(Files.readAllBytes(new File(MediaFiles.projectPath, file).toPath()), "UTF-8");
		// The same project file is rewritten in place with the new name.
		assertTrue(xml, xml.contains("name=\"New name\""));
	}

	@Test
	public void overThirtySecondsShowsTheTrialDialogAndWritesNothing() throws Exception {
		// 40000 ms is well over thirty seconds, so the trial dialog appears instead of an export.
		openAndExport("Long", 40000);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowDialog.getLatestDialog() instanceof TrialMessageDialog);
		// Leaves time for an export that might have started to create the file before the test
		// checks that no file exists.
		Thread.sleep(300);
		assertFalse(new File(MediaFiles.dcimPath + "/Long.mp4").exists());
	}
}
