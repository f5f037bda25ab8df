package com.cysaza.bianjixingpad.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cysaza.bianjixingpad.QditorActivity;
import com.cysaza.bianjixingpad.QditorApplication;
import com.cysaza.bianjixingpad.effect.clip.EmptyImageClip;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Playback from the start moves the position, holds on pause and seek, reaches the end and
 * stops; stopAll then ends all four player threads.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

	private final int defaultSetting = QditorActivity.defaultSetting;

	@After
	public void restoreStatics() {
		QditorActivity.defaultSetting = defaultSetting;
	}

	private static boolean waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 400 && !done.call(); i++) {
			Thread.sleep(10);
		}
		return done.call();
	}

	@Test
	public void playsPausesSeeksAndStopsAtTheEnd() throws Exception {
		System.loadLibrary("ffplayer");
		// The editor's setting: the video thread draws at the design size.
		QditorActivity.defaultSetting = 0;
		final CPlayer player = QditorApplication.player;
		TimelineManager timeline = QditorApplication.cacheManager;
		EmptyImageClip clip = new EmptyImageClip();
		clip.startTime = 0;
		clip.duration = 1500;
		timeline.attachImage(clip);
		player.setupOutputSize(320, 240);

		player.startPlayback(timeline);
		player.play();
		assertTrue(player.isPlaying());
		assertTrue(waitFor(() -> player.getPlayTime() > 100));

		player.stop();
		assertFalse(player.isPlaying());
		// A step the audio thread had already begun may still land.
		Thread.sleep(50);
		long held = player.getPlayTime();
		Thread.sleep(200);
		assertEquals(held, player.getPlayTime());

		assertTrue(player.seekTo(1000));
		assertTrue(waitFor(() -> player.getPlayTime() == 1000));
		Thread.sleep(100);
		assertEquals(1000, player.getPlayTime());

		player.play();
		assertTrue(waitFor(() -> !player.isPlaying()));
		assertEquals(1500, player.getPlayTime());

		// Returns only once the timeline, effect, video and audio threads have all ended.
		player.stopAll();
		assertFalse(player.isActive());
		assertEquals(0, player.busyMask & 0xF);
	}
}
