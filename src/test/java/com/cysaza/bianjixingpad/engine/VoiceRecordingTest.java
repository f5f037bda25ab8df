/*
 * Checks that AudioRecorder turns its temp PCM file into a WAV file. The first test writes known
 * bytes straight into the temp file, makes a save fail on a blocked folder, then saves and checks
 * every header field and the payload. The second test runs the recorder as a Runnable on its own
 * thread and lets it capture briefly. It checks that level messages reached a main-looper handler
 * and that the saved WAV length matches the captured bytes.
 */
package com.cysaza.bianjixingpad.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cysaza.bianjixingpad.core.AudioRecorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * A recording saved by AudioRecorder is a valid 44.1 kHz mono 16-bit WAV holding the
 * recorded PCM, and the temp file is gone afterwards; a save that fails keeps it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VoiceRecordingTest {

	@Test
	public void savedRecordingIsAValidWav() throws Exception {
		File dir = Files.createTempDirectory("rec").toFile();
		AudioRecorder recorder = new AudioRecorder(dir.getPath(), "wav");
		// Each byte is i*3 wrapped to a byte, so index 100 holds 44 (300 − 256); the final array
		// comparison can tell this pattern apart from silence or a shifted copy.
		byte[] pcm = new byte[1000];
		for (int i = 0; i < pcm.length; i++)
			pcm[i] = (byte) (i * 3);
		// Writing the temp file directly gives the recorder a take without running it.
		try (FileOutputStream out = new FileOutputStream(new File(recorder.folderPath + recorder.tempFileName))) {
			out.write(pcm);
		}

		// a folder that can't be made (a file stands in its place) fails and keeps the take
		File blocked = new File(dir, "blocked");
		blocked.createNewFile();
		assertFalse(recorder.saveRecording(blocked.getPath(), "voice.wav"));
		assertTrue(new File(recorder.folderPath + recorder.tempFileName).exists());

		assertTrue(recorder.saveRecording(dir.getPath() + "/out", "voice.wav"));
		byte[] wav = Files.readAllBytes(new File(dir, "out/voice.wav").toPath());
		ByteBuffer h = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));
		// The RIFF size counts everything after its first 8 bytes: 1000 PCM bytes give a 1044-byte
		// file, and this field holds 1036.
		assertEquals(wav.length - 8, h.getInt(4));
		assertEquals("WAVEfmt ", new String(wav, 8, 8, "US-ASCII"));
		// Offsets 20 to 34 hold the format fields: PCM format code 1, one channel, sample rate,
		// byte rate, block align and bits per sample.
		assertEquals(1, h.getShort(20));
		assertEquals(1, h.getShort(22));
		assertEquals(44100, h.getInt(24));
		// Byte rate is 44100 samples × 1 channel × 2 bytes = 88200, and block align is 1 × 2 = 2.
		assertEquals(88200, h.getInt(28));
		assertEquals(2, h.getShort(32));
		assertEquals(16, h.getShort(34));
		assertEquals("data", new String(wav, 36, 4, "US-ASCII"));
		assertEquals(pcm.length, h.getInt(40));
		assertArrayEquals(pcm, Arrays.copyOfRange(wav, 44, wav.length));
		// A successful save removes the temp file, unlike the failed one before it.
		assertFalse(new File(recorder.folderPath + recorder.tempFileName).exists());
		recorder.release();
	}

	@Test
	public void recordingFromTheMicrophoneReportsLevelsAndSaves() throws Exception {
		File dir = Files.createTempDirectory("rec").toFile();
		AudioRecorder recorder = new AudioRecorder(dir.getPath(), "wav");
		final int[] levels = { 0 };
		// The handler is bound to the main looper, so its messages are only delivered when the
		// test idles that looper.
		recorder.setHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 7)
					levels[0]++;
			}
		});
		Thread take = new Thread(recorder);
		take.start();
		File temp = new File(recorder.folderPath + recorder.tempFileName);
		// Waits up to 200 × 10 ms = 2 s for the recording thread to write its first bytes, so the
		// stop does not end an empty take.
		for (int i = 0; i < 200 && temp.length() == 0; i++)
			Thread.sleep(10);
		recorder.stopRecording();
		// join gives the thread 2 s to leave its loop after the stop.
		take.join(2000);
		assertFalse(take.isAlive());
		ShadowLooper.idleMainLooper();
		assertTrue(levels[0] > 0);
		long recorded = temp.length();
		assertTrue(recorded > 0);

		assertTrue(recorder.saveRecording(dir.getPath(), "take.wav"));
		byte[] wav = Files.readAllBytes(new File(dir, "take.wav").toPath());
		// The WAV is the 44-byte header followed by exactly the bytes in the temp file.
		assertEquals(44 + recorded, wav.length);
		assertEquals(recorded, ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN).getInt(40));
		recorder.release();
	}
}
