/*
 * Shows the record dialog on an activity whose music-stream volume starts one step below its
 * maximum. It presses the plus and minus buttons and checks that the stream volume and the
 * sb_volume bar move together. The bar's maximum must equal the stream's maximum.
 */
package com.cysaza.bianjixingpad.dialogs;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.widget.ProgressBar;

import com.cysaza.bianjixingpad.R;
import com.cysaza.bianjixingpad.ui.dialogs.RecordDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecordVolumeTest {
	@Test
	public void volumeUpReachesTheMaximumAndDownReachesZero() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Starting at max - 1 means the second press of plus checks that the volume stops at max.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, max - 1, 0);
		RecordDialog dialog = new RecordDialog(activity);
		dialog.show();
		ProgressBar bar = (ProgressBar) dialog.findViewById(R.id.sb_volume);
		assertEquals(max, bar.getMax());

		dialog.findViewById(R.id.btn_rec_plus).performClick();
		dialog.findViewById(R.id.btn_rec_plus).performClick();
		assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(max, bar.getProgress());

		// Makes max + 1 presses, one more than needed to go from max to 0, so the last press
		// checks that the volume stops at zero.
		for (int i = 0; i <= max; i++) {
			dialog.findViewById(R.id.btn_rec_minus).performClick();
		}
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(0, bar.getProgress());
	}
}
