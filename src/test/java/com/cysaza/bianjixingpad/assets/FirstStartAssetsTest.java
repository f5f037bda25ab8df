/*
 * Checks that a first start with no copied assets fills the assets folder and that the home and
 * editor screens use the copies. It deletes the folder, starts the home screen and waits for its
 * start-up flag, then checks the pictures, effect folders and a music track. Next it chooses a
 * background music and opens a new project to see that track and the effect and title thumbnails
 * in use. Static fields of the activities outlive a test, so they are reset afterwards.
 */
package com.cysaza.bianjixingpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.cysaza.bianjixingpad.core.MediaFiles;
import com.cysaza.bianjixingpad.effect.clip.Clip;
import com.cysaza.bianjixingpad.ui.activities.QditorMainActivity;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

/** A first start copies the packaged assets out; the intro, effect, title and music lists use them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class FirstStartAssetsTest {
	private ActivityController<QditorMainActivity> editor;

	/**
	 * Destroys the editor if one was opened and clears the static activity fields, so the next
	 * test does not see this one's screens or music choice.
	 */
	@After
	public void resetStatics() {
		if (editor != null)
			editor.pause().stop().destroy();
		QditorActivity.instance = null;
		QditorActivity.appContext = null;
		QditorActivity.selectedBgMusic = null;
	}

	/**
	 * Runs the main looper every 25 ms until done holds, for at most 400 rounds or about 10 s,
	 * then fails if it still does not.
	 */
	private static void idleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 400 && !done.call(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.call());
	}

	@Test
	public void aFirstStartCopiesTheAssetsAndTheListsShowThem() throws Exception {
		// Every media source reports 1000 ms with no preparation delay, so players prepared by the
		// screens can finish.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		MediaFiles.deleteRecursively(MediaFiles.effectsAssetsPath); // nothing copied yet
		String dir = MediaFiles.effectsAssetsPath + "/";
		QditorActivity home = Robolectric.buildActivity(QditorActivity.class).setup().get();
		idleUntil(() -> home.initDone);
		for (int i = 1; i <= 7; i++)
			assertTrue(new File(dir + "advertise/advertise" + i + ".jpg").isFile());
		// the intro pages show the copied pictures
		assertNotNull(home.findViewById(R.id.advertise1).getBackground());
		assertNotNull(home.findViewById(R.id.advertise7).getBackground());
		assertTrue(new File(dir + "EffectAnimation").list().length > 0);
		assertTrue(new File(dir + "EffectData").list().length > 0);
		assertTrue(new File(dir + "BackgroundMusic/appear.mp3").isFile());

		// the music chosen on the home screen is a copied track that the new project plays
		new BgMusicSelectListener(home).offsetWindow(null, 2, 0);
		// Flag 1 opens a new project named Assets, which should take the music chosen just above.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), QditorMainActivity.class);
		intent.putExtra("flag", 1);
		intent.putExtra("projectName", "Assets");
		editor = Robolectric.buildActivity(QditorMainActivity.class, intent).setup();
		// The editor is ready once the title list has items and the home screen's progress dialog
		// is gone.
		idleUntil(() -> QditorMainActivity.titleAdapter != null && !QditorMainActivity.titleAdapter.clips.isEmpty()
				&& QditorActivity.progressDialog == null);
		// Track 4's first clip is expected to be the chosen music, with its file present among the
		// copied assets.
		Clip music = (Clip) QditorApplication.cacheManager.tracks[4].clips.get(0);
		assertEquals("Love.mp3", music.caption[0]);
		assertTrue(new File(music.sourcePath).isFile());
		// the effect and title lists show the copied thumbnails
		assertTrue(QditorMainActivity.fxAdapter.getClipCount() > 0);
		assertTrue(new File(((Clip) QditorMainActivity.fxAdapter.getItem(0)).sourcePath).isFile());
		assertTrue(new File(((Clip) QditorMainActivity.titleAdapter.getItem(0)).sourcePath).isFile());
	}
}
