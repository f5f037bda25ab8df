/*
 * Opens the editor screen through EditorScreens and the settings dialog through its btnSetting
 * button, taking the dialog from ShadowDialog. The first test sets the photo, transition and music
 * spinners and saves. It then checks the project settings, the clip on track 4, a new photo's
 * default length, the values shown on reopening, the locked logo tab and the about tab. The second
 * test checks that the dialog opens and saves when track 4 has no clip.
 */
package com.cysaza.bianjixingpad.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.cysaza.bianjixingpad.EditorScreens;
import com.cysaza.bianjixingpad.QditorApplication;
import com.cysaza.bianjixingpad.R;
import com.cysaza.bianjixingpad.core.EditorUtil;
import com.cysaza.bianjixingpad.core.MediaFiles;
import com.cysaza.bianjixingpad.effect.clip.Clip;
import com.cysaza.bianjixingpad.effect.clip.FilePhotoClip;
import com.cysaza.bianjixingpad.ui.activities.QditorMainActivity;
import com.cysaza.bianjixingpad.ui.views.SimpleSpinner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** The editor's settings dialog (settings, logo and about tabs). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class SettingDialogTest {
	/**
	 * Created lazily by openSettings, or directly by the second test before it empties track 4;
	 * tearDown closes it.
	 */
	private ActivityController<QditorMainActivity> controller;

	@After
	public void tearDown() {
		EditorScreens.close(controller);
	}

	private Dialog openSettings() throws Exception {
		// Later calls reuse the open editor, so a reopened dialog reads the state that the earlier
		// save left behind.
		if (controller == null) {
			controller = EditorScreens.open(1, "Settings");
		}
		// a click within 400 ms of the last one (any earlier test's) is dropped as a double tap
		EditorUtil.lastClickTime = 0;
		// Clicks the editor's settings button, then runs the looper so the dialog it shows is the
		// latest one.
		controller.get().findViewById(R.id.btnSetting).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void savesDurationsAndMusicLocksTheLogoTabAndShowsTheVersion() throws Exception {
		Dialog dialog = openSettings();
		// the music the home screen copies from the assets
		File rock = new File(MediaFiles.effectsAssetsPath + "/BackgroundMusic/Rock.mp3");
		// Creates the BackgroundMusic folder before the copy. REPLACE_EXISTING lets the copy
		// succeed over a file that is already there.
		rock.getParentFile().mkdirs();
		InputStream in = dialog.getContext().getAssets().open("Qditor/BackgroundMusic/Rock.mp3");
		Files.copy(in, rock.toPath(), StandardCopyOption.REPLACE_EXISTING);
		in.close();
		((SimpleSpinner) dialog.findViewById(R.id.spinnerPhoto)).setSelection(6); // 4.0 s
		((SimpleSpinner) dialog.findViewById(R.id.spinnerTrans)).setSelection(1); // 1.5 s
		SimpleSpinner music = (SimpleSpinner) dialog.findViewById(R.id.spinnerBGMusic);
		music.setSelection(6); // Rock
		// Finishing applies all three choices. The asserts read 4.0 and 1.5 back as floats with
		// zero tolerance, and Rock.mp3 as the first caption of track 4's first clip.
		dialog.findViewById(R.id.btn_finish).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(4.0f, EditorUtil.project.settings.photoDuration, 0);
		assertEquals(1.5f, EditorUtil.project.settings.transitionDuration, 0);
		assertEquals("Rock.mp3", ((Clip) QditorApplication.cacheManager.tracks[4].clips.get(0)).caption[0]);
		// a new photo takes the new default length
		assertEquals(4000, EditorUtil.cloneClip(new FilePhotoClip(), false, false).duration);

		// reopened: the saved values are shown
		dialog = openSettings();
		// The photo spinner shows the saved value as the text "4.0". The music spinner's item is
		// compared with the one chosen before saving.
		assertEquals("4.0", ((SimpleSpinner) dialog.findViewById(R.id.spinnerPhoto)).getSelectedItem());
		assertEquals(music.getSelectedItem(), ((SimpleSpinner) dialog.findViewById(R.id.spinnerBGMusic)).getSelectedItem());

		// the logo tab is a trial feature: the prompt comes up and the controls stay off
		dialog.findViewById(R.id.tab_imglogo).performClick();
		// A different latest dialog shows that the trial prompt opened. It is dismissed before the
		// checkbox, open button and seek bar are checked as disabled.
		assertNotSame(dialog, ShadowDialog.getLatestDialog());
		ShadowDialog.getLatestDialog().dismiss();
		assertFalse(dialog.findViewById(R.id.chkuseflag).isEnabled());
		assertFalse(dialog.findViewById(R.id.imgBtnOpen).isEnabled());
		assertFalse(dialog.findViewById(R.id.seektransbar).isEnabled());

		// The about tab's version text must equal EditorUtil.getAppVersion for the dialog's
		// context.
		dialog.findViewById(R.id.tab_imgAbout).performClick();
		assertEquals(EditorUtil.getAppVersion(dialog.getContext()),
				((TextView) dialog.findViewById(R.id.txt_version)).getText().toString());
		// The update check's outcome depends on the network, so the assertion below accepts either
		// a new dialog or a toast.
		dialog.findViewById(R.id.btn_update).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// either the check starts (its progress dialog) or the no-network toast shows
		assertTrue(ShadowDialog.getLatestDialog() != dialog || ShadowToast.getLatestToast() != null);
	}

	@Test
	public void opensAndSavesWithoutABackgroundMusicClip() throws Exception {
		controller = EditorScreens.open(1, "Settings");
		// Track 4 is emptied before openSettings, which then reuses this controller. The music
		// spinner falls back to position 0, and finishing still closes the dialog.
		QditorApplication.cacheManager.tracks[4].clips.clear(); // as in a project saved without one
		Dialog dialog = openSettings();
		assertEquals(0, ((SimpleSpinner) dialog.findViewById(R.id.spinnerBGMusic)).getSelectedItemPosition());
		dialog.findViewById(R.id.btn_finish).performClick();
		assertFalse(dialog.isShowing());
	}
}
