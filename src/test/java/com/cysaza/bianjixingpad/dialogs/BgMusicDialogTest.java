/*
 * Drives the background-music dialog under Robolectric. Each round opens a fresh dialog on a new
 * activity, may click one track's radio button, and then presses the complete button. The test
 * reads the track index that the dialog passes to its OffsetListener, which stores it in the track
 * field. The private player field is read by reflection to tell whether a preview is playing after
 * a pick.
 */
package com.cysaza.bianjixingpad.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.media.MediaPlayer;
import android.widget.RadioButton;

import com.cysaza.bianjixingpad.R;
import com.cysaza.bianjixingpad.ui.dialogs.BgMusicDialog;
import com.cysaza.bianjixingpad.ui.dialogs.OffsetListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BgMusicDialogTest {
	/**
	 * Written only by the listener built in open(), so each assert reads the index left by the
	 * most recent offsetWindow call.
	 */
	private int track;

	/**
	 * Reads the dialog's private player field by reflection. A null player counts as not playing,
	 * and renaming the field makes getDeclaredField throw NoSuchFieldException.
	 */
	private static boolean previewPlaying(BgMusicDialog dialog) throws Exception {
		Field f = BgMusicDialog.class.getDeclaredField("player");
		f.setAccessible(true);
		MediaPlayer player = (MediaPlayer) f.get(dialog);
		return player != null && player.isPlaying();
	}

	private BgMusicDialog open(String music) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		BgMusicDialog dialog = new BgMusicDialog(activity, music, new OffsetListener() {
			@Override
			public void offsetWindow(BgMusicDialog d, int trackIndex, int selectedIndex) {
				track = trackIndex;
			}
		});
		dialog.show();
		return dialog;
	}

	@Test
	public void preselectsTheCurrentTrackPlaysThePreviewAndReturnsTheChosenOne() throws Exception {
		// the device's part: every music file can be played
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		BgMusicDialog dialog = open("Rock.mp3");
		assertTrue(((RadioButton) dialog.findViewById(R.id.bgmusic7)).isChecked());
		// OK without a change keeps Rock (track 7)
		dialog.findViewById(R.id.btn_complete).performClick();
		assertEquals(7, track);

		// With the shadow media info above, picking track 14 has a preview playing, and 14 is what
		// the listener receives on completion.
		dialog = open("Rock.mp3");
		((RadioButton) dialog.findViewById(R.id.bgmusic14)).performClick();
		assertTrue(previewPlaying(dialog));
		dialog.findViewById(R.id.btn_complete).performClick();
		assertEquals(14, track);

		// When the dialog opens on Love.mp3, picking track 1 leaves no preview playing, yet track
		// 1 is still reported on completion.
		dialog = open("Love.mp3");
		((RadioButton) dialog.findViewById(R.id.bgmusic1)).performClick();
		assertFalse(previewPlaying(dialog));
		dialog.findViewById(R.id.btn_complete).performClick();
		assertEquals(1, track);
	}
}
