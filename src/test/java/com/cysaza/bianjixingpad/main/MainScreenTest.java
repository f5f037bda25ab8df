/*
 * Drives QditorActivity, the main screen, under Robolectric. The tests cover the first-launch
 * intro and help pages, the one-time tutorial, the saved-project list with new, open, play and
 * upload, renaming, deleting and music choice, the double back press and a locale change. Before
 * each test, the cached AppSettings instance is dropped, MediaPlayer shadows report playable 1000
 * ms media and saved projects are deleted. After each test, the activity statics are reset.
 * Helpers write project files, start the screen past its intro, take expected started intents and
 * read the private welcome sound player.
 */
package com.cysaza.bianjixingpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.cysaza.bianjixingpad.core.AppSettings;
import com.cysaza.bianjixingpad.core.MediaFiles;
import com.cysaza.bianjixingpad.ui.activities.ExportActivity;
import com.cysaza.bianjixingpad.ui.activities.PlayerActivity;
import com.cysaza.bianjixingpad.ui.activities.QditorMainActivity;
import com.cysaza.bianjixingpad.ui.activities.Tutorial1Activity;

import androidx.test.platform.app.InstrumentationRegistry;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/** AppSettings keeps the first test application's preferences: bind it to this test's. */
	private static void forgetAppSettings() throws Exception {
		// Reflection reaches the private static field; clearing it both before and after each test
		// keeps one test's preferences out of the next.
		Field f = AppSettings.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
	}

	@Before
	public void playableSoundsAndNoSavedProjects() throws Exception {
		forgetAppSettings();
		// Every data source reports 1000 ms of media with no preparation delay, so MediaPlayer can
		// prepare and play under Robolectric.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// listFiles returns null when the folder does not exist, which the loop condition allows.
		File[] old = new File(MediaFiles.projectPath).listFiles();
		for (int i = 0; old != null && i < old.length; i++) {
			old[i].delete();
		}
	}

	@After
	public void resetStatics() throws Exception {
		forgetAppSettings();
		QditorActivity.instance = null;
		QditorActivity.appContext = null;
		// Puts the screen size mode back to 2, since the New flow sets it to 1.
		QditorActivity.screenSizeMode = 2;
		QditorActivity.selectedBgMusic = null;
	}

	private static void writeProject(String file, String name, long duration) throws Exception {
		new File(MediaFiles.projectPath).mkdirs();
		// Each project is a small XML file with its name, date and duration in milliseconds, and a
		// thumbnail path made from the project file name plus .thumb.
		Files.write(new File(MediaFiles.projectPath + file).toPath(), ("<qditor><project_info name=\"" + name
				+ "\" exportfile=\"\" modify_date=\"2026-12-01\" duration=\"" + duration
				+ "\" thumb_width=\"2\" thumb_height=\"2\" thumb_path=\"" + file + ".thumb\"/><upload_info/></qditor>").getBytes("UTF-8"));
		try (FileOutputStream out = new FileOutputStream(MediaFiles.projectPath + file + ".thumb")) {
			// The thumbnail file holds 16 zero bytes.
			out.write(new byte[16]);
		}
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the main screen and closes the first-launch intro; a tutorial it then opens is consumed. */
	private static QditorActivity ready() {
		QditorActivity a = Robolectric.buildActivity(QditorActivity.class).setup().get();
		idle();
		a.findViewById(R.id.btn_start).performClick();
		idle();
		// peek leaves the intent queued, so only a tutorial intent is taken, and any other intent
		// stays for the caller to check with next.
		Intent tutorial = shadowOf(a).peekNextStartedActivity();
		if (tutorial != null && tutorial.getComponent().getClassName().equals(Tutorial1Activity.class.getName())) {
			shadowOf(a).getNextStartedActivity();
		}
		return a;
	}

	private static Intent next(QditorActivity a, Class<?> expected) {
		// getNextStartedActivity removes the intent from the queue; when nothing was started it
		// returns null, and the next line fails the test.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(expected.getName(), i.getComponent().getClassName());
		return i;
	}

	private static boolean welcomePlaying(QditorActivity a) throws Exception {
		// welcomeSoundPlayer is private and read by reflection; a null player counts as not
		// playing.
		Field f = QditorActivity.class.getDeclaredField("welcomeSoundPlayer");
		f.setAccessible(true);
		MediaPlayer player = (MediaPlayer) f.get(a);
		return player != null && player.isPlaying();
	}

	@Test
	public void theFirstLaunchShowsTheIntroUntilItIsClosedAndHelpShowsFivePages() throws Exception {
		// The controller is kept so the test can recreate the activity at the end.
		ActivityController<QditorActivity> c = Robolectric.buildActivity(QditorActivity.class).setup();
		QditorActivity a = c.get();
		idle();
		assertTrue(welcomePlaying(a));
		assertEquals(View.VISIBLE, a.findViewById(R.id.advertise1).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_start).getVisibility());
		// the right arrow turns to page 2, which shows the left arrow (the scroll runs on draw passes)
		a.findViewById(R.id.rightArrowButton).performClick();
		View pager = a.findViewById(R.id.scrollview);
		// Twenty rounds move the looper clock by 100 ms each, 2 s in all, and call computeScroll
		// by hand so the pager's scroll advances without real drawing.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			pager.computeScroll();
		}
		assertEquals(View.VISIBLE, a.findViewById(R.id.leftArrowButton).getVisibility());
		// Start closes the intro, hiding advertise1 and showing the main buttons.
		a.findViewById(R.id.btn_start).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.advertise1).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.imgBtnNew).getVisibility());
		// Help reuses the intro area: advertise2 is shown, advertise7 stays hidden, and a close
		// button is offered.
		a.findViewById(R.id.imgBtnHelp).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.advertise1).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.advertise2).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.advertise7).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_advertise_close).getVisibility());
		a.findViewById(R.id.btn_advertise_close).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.advertise2).getVisibility());
		// a recreated screen (rotation) does not play the welcome sound again
		c.recreate();
		assertFalse(welcomePlaying(c.get()));
	}

	@Test
	public void theFirstTutorialOpensOnTheFirstResumeOnly() {
		ActivityController<QditorActivity> c = Robolectric.buildActivity(QditorActivity.class).setup();
		idle();
		// Closing the intro on the first launch opens the first tutorial.
		c.get().findViewById(R.id.btn_start).performClick();
		idle();
		assertEquals(Tutorial1Activity.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
		// A second resume starts nothing, so the tutorial belongs to the first resume only.
		c.pause().resume();
		idle();
		assertEquals(null, shadowOf(c.get()).getNextStartedActivity());
	}

	@Test
	public void savedProjectsAreListedAndOpenedPlayedAndExportedByFileName() throws Exception {
		writeProject("a1.efs", "Holiday", 125000);
		writeProject("b2.efs", "My Story1", 60000);
		QditorActivity a = ready();
		assertEquals(2, a.projectAdapter.getCount());
		// The listener is called directly with a null parent and view; position 0 selects the
		// first listed project, Holiday.
		new ProjectSelectedListener(a).onItemSelected(null, null, 0, 0);
		assertEquals("Holiday", ((TextView) a.findViewById(R.id.txtProjectName)).getText().toString());
		assertEquals("2026-12-01", ((TextView) a.findViewById(R.id.txtCurrentDate)).getText().toString());
		// 125000 ms is 125 s, shown as 2 minutes and 5 seconds.
		assertEquals("02m05s", ((TextView) a.findViewById(R.id.txtTotalMinute)).getText().toString());

		// New: the screen-size dialog, 3:2 chosen
		a.findViewById(R.id.imgBtnNew).performClick();
		Dialog size = ShadowDialog.getLatestDialog();
		// The second size button leads to screenSizeMode 1.
		size.findViewById(R.id.btn_screenmode2).performClick();
		size.findViewById(R.id.btn_complete).performClick();
		Intent i = next(a, QditorMainActivity.class);
		// Flag 1 marks a new project with a proposed name; with My Story1 already saved, the name
		// offered is My Story2. Opening an existing project below sends flag 2 and the file name
		// instead.
		assertEquals(1, i.getIntExtra("flag", 0));
		assertEquals("My Story2", i.getStringExtra("projectName"));
		assertEquals(1, QditorActivity.screenSizeMode);

		// Open: a click on the first project of the cover flow, then the size dialog
		AdapterView<?> flow = (AdapterView<?>) a.findViewById(R.id.galleryProjectList);
		// performItemClick with a null view at position 0 reaches the gallery's item click
		// listener for the first project.
		flow.performItemClick(null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_complete).performClick();
		i = next(a, QditorMainActivity.class);
		assertEquals(2, i.getIntExtra("flag", 0));
		assertEquals("a1.efs", i.getStringExtra("projectName"));

		// Play
		a.findViewById(R.id.imgBtnPlay).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_complete).performClick();
		Intent play = next(a, PlayerActivity.class);
		assertEquals("a1.efs", play.getStringExtra("projectName"));
		// back from the player: the main screen is in front again before the player is destroyed
		Instrumentation device = InstrumentationRegistry.getInstrumentation();
		device.callActivityOnPause(a);
		ActivityController<PlayerActivity> player = Robolectric.buildActivity(PlayerActivity.class, play).setup();
		device.callActivityOnStop(a);
		device.callActivityOnRestart(a);
		device.callActivityOnStart(a);
		device.callActivityOnResume(a);
		EditorScreens.close(player);
		// The main screen must clear its progress dialog after the player closes.
		EditorScreens.waitFor(() -> QditorActivity.progressDialog == null);

		// Selecting the first project again after the player returns makes the upload act on
		// a1.efs.
		new ProjectSelectedListener(a).onItemSelected(null, null, 0, 0);
		a.findViewById(R.id.imgBtnUpload).performClick();
		assertEquals("a1.efs", next(a, ExportActivity.class).getStringExtra("projectName"));
	}

	/** A tap handed to the touch listener of the view (the name's frame). */
	private static void tap(View v, long time) {
		// The touch listener is taken from the view's shadow and given events directly, without
		// touch dispatch.
		View.OnTouchListener touch = shadowOf(v).getOnTouchListener();
		// Each tap is a down at the given time and an up 50 ms later at the same point (10,10).
		touch.onTouch(v, MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 10, 0));
		touch.onTouch(v, MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	private static void enter(EditText edit) {
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
	}

	@Test
	public void renameDeleteAndMusicChoiceActOnTheSelectedProject() throws Exception {
		writeProject("a1.efs", "Holiday", 1000);
		writeProject("b2.efs", "Birthday", 1000);
		QditorActivity a = ready();
		new ProjectSelectedListener(a).onItemSelected(null, null, 0, 0);
		File project = new File(MediaFiles.projectPath + "a1.efs");
		// a double tap on the name opens its editor; an empty name is refused and the editor stays
		View frame = a.findViewById(R.id.frameLayout01);
		long t = SystemClock.uptimeMillis();
		tap(frame, t);
		// The second tap starts 100 ms after the first, and the listener must take the pair as a
		// double tap.
		tap(frame, t + 100);
		EditText edit = (EditText) a.findViewById(R.id.editProjectName);
		assertEquals(View.VISIBLE, edit.getVisibility());
		assertEquals("Holiday", edit.getText().toString());
		// A name of only spaces is refused: a dialog shows, the editor stays visible and the file
		// keeps the old name.
		edit.setText("  ");
		enter(edit);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.VISIBLE, edit.getVisibility());
		assertTrue(new String(Files.readAllBytes(project.toPath()), "UTF-8").contains("name=\"Holiday\""));
		edit.setText("Trip");
		enter(edit);
		// An accepted name hides the editor, updates the label and rewrites the name attribute in
		// the project file.
		assertEquals(View.INVISIBLE, edit.getVisibility());
		assertEquals("Trip", ((TextView) a.findViewById(R.id.txtProjectName)).getText().toString());
		assertTrue(new String(Files.readAllBytes(project.toPath()), "UTF-8").contains("name=\"Trip\""));

		// delete asks first
		a.findViewById(R.id.imgBtnRecycle).performClick();
		// Confirming the question dialog deletes the project file and its thumbnail, which leaves
		// one of the two projects.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_question_yes).performClick();
		assertFalse(project.exists());
		assertFalse(new File(MediaFiles.projectPath + "a1.efs.thumb").exists());
		assertEquals(1, a.projectAdapter.getCount());

		// the music dialog's choice is kept for new projects
		a.findViewById(R.id.imgBtnBGMusic).performClick();
		Dialog music = ShadowDialog.getLatestDialog();
		// The second music button selects Love.mp3, which stays in the static for new projects.
		music.findViewById(R.id.bgmusic2).performClick();
		music.findViewById(R.id.btn_complete).performClick();
		assertEquals("Love.mp3", QditorActivity.selectedBgMusic);
	}

	@Test
	public void backExitsOnlyOnASecondPress() {
		QditorActivity a = ready();
		// The first back press only shows the msg_retry_back toast; the screen keeps running.
		a.onBackPressed();
		assertFalse(a.isFinishing());
		assertEquals(a.getString(R.string.msg_retry_back), ShadowToast.getTextOfLatestToast());
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	@Test
	public void aLocaleChangeClosesTheScreensSoTheyReopenInTheNewLanguage() {
		QditorActivity a = ready();
		// The broadcast goes through the application, and the idle delivers it to the screen,
		// which must then be finishing.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
		idle();
		assertTrue(a.isFinishing());
	}
}
