/*
 * Both tests build their own CPlayer rather than using the shared QditorApplication.player, so no
 * timeline or running threads are involved; only the first test loads the native library.
 */
package com.cysaza.bianjixingpad.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.cysaza.bianjixingpad.core.bmp.BmpDocument;
import com.cysaza.bianjixingpad.core.bmp.ColorProfile;
import com.cysaza.bianjixingpad.core.bmp.HeaderBlock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules playback and export rest on: the output formats setupOutputSize fills into the export
 * descriptor, how a thread picks its operation from the state bits, and that an idle player
 * ignores seeks.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerRulesTest {

	@Test
	public void outputSizeFillsTheExportDescriptor() {
		System.loadLibrary("ffplayer");
		CPlayer player = new CPlayer();
		player.setupOutputSize(1280, 720);
		BmpDocument doc = player.getMovieDoc();
		ColorProfile video = doc.video.format;
		assertEquals(1280, video.header.width);
		assertEquals(720, video.header.height);
		// Four bytes per pixel: 1280 x 720 x 4 = 3,686,400 bytes per frame.
		assertEquals(1280 * 720 * 4, video.header.imageSize);
		// Twenty frames of 500000 each add up to 10,000,000, matching the frame rate of 20 checked
		// next.
		assertEquals(500000, video.frameDuration);
		assertEquals(20, player.getFrameRate());
		HeaderBlock audio = doc.audio.format;
		assertEquals(44100, audio.sampleRate);
		assertEquals(4, audio.blockAlign);
		// byteRate is sampleRate times blockAlign: 44100 x 4 = 176400. The bitrate below is that
		// value times 8 bits.
		assertEquals(176400, audio.byteRate);
		assertEquals(176400 * 8, doc.audio.bitrate);
	}

	@Test
	public void operationsArePickedInListOrderAndSeeksNeedASession() {
		CPlayer player = new CPlayer();
		// popOperation is given thread 5 and a list of flag numbers, and returns the index in that
		// list of the first flag that is set.
		int[] ops = { 4, 6, 8, 10, 11 };
		assertEquals(player.noOperation, player.popOperation(5, ops));
		player.setFlag(10);
		player.setFlag(8);
		// Flags 10 and 8 are both set. Flag 8 sits at index 2, ahead of flag 10 at index 3, so the
		// list order decides the result, not the order the flags were set.
		assertEquals(2, player.popOperation(5, ops));
		player.clearFlag(8);
		assertEquals(3, player.popOperation(5, ops));
		player.clearFlag(10);
		// With every flag cleared there is no session, so seekTo refuses, and the noOperation that
		// follows shows it left no flag set.
		assertFalse(player.seekTo(1000));
		assertEquals(player.noOperation, player.popOperation(5, ops));
	}
}
