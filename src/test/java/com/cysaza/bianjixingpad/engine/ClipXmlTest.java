/*
 * Checks that Clip.transferXml writes a clip into a clip_entry element and that a fresh clip of
 * the same class reads the same values back. roundTrip serializes with transferXml(serializer,
 * null, true), parses the text, steps onto the clip_entry tag and calls transferXml(null, parser,
 * false) on the target. The tests set QditorActivity.appContext to the test application, and the
 * previous value is put back after each.
 */
package com.cysaza.bianjixingpad.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Xml;

import com.cysaza.bianjixingpad.QditorActivity;
import com.cysaza.bianjixingpad.effect.clip.Clip;
import com.cysaza.bianjixingpad.effect.clip.FileBgmClip;
import com.cysaza.bianjixingpad.effect.clip.TextBaseClip;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import java.io.StringReader;
import java.io.StringWriter;

/**
 * What a clip writes into its clip_entry is what a fresh clip of the same kind
 * reads back (times, caption, trim window, volume, fades, text attributes and label).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ClipXmlTest {

	/**
	 * Read when JUnit builds the test instance, before any test changes it.
	 */
	private final android.content.Context oldContext = QditorActivity.appContext;

	@After
	public void restoreStatics() {
		QditorActivity.appContext = oldContext;
	}

	private static void roundTrip(Clip from, Clip to) throws Exception {
		StringWriter out = new StringWriter();
		XmlSerializer ser = Xml.newSerializer();
		ser.setOutput(out);
		ser.startTag(null, "clip_entry");
		from.transferXml(ser, null, true);
		ser.endTag(null, "clip_entry");
		// Ends the document so everything written is flushed to the StringWriter.
		ser.endDocument();
		XmlPullParser p = Xml.newPullParser();
		p.setInput(new StringReader(out.toString()));
		// Moves the parser onto the clip_entry start tag, where the reading clip begins.
		p.nextTag();
		to.transferXml(null, p, false);
	}

	@Test
	public void musicAndTextClipsReadBackWhatTheyWrite() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Set for the clips' use; restoreStatics puts the old value back.
		QditorActivity.appContext = app;

		FileBgmClip music = new FileBgmClip();
		music.startTime = 2000;
		music.duration = 5000;
		music.caption[0] = "Love.mp3";
		music.sourcePath = "/sdcard/Love.mp3";
		music.playStartTime = 1500;
		music.playEndTime = 6500;
		music.volume = 60;
		// fadeOut is turned off while fadeIn keeps a new clip's value, which the checks below show
		// reads back as true.
		music.fadeOut = false;
		music.setBackground(true);
		FileBgmClip music2 = new FileBgmClip();
		roundTrip(music, music2);
		assertEquals(2000, music2.startTime);
		assertEquals(5000, music2.duration);
		assertEquals("Love.mp3", music2.caption[0]);
		assertEquals("/sdcard/Love.mp3", music2.sourcePath);
		assertEquals(1500, music2.playStartTime);
		assertEquals(6500, music2.playEndTime);
		assertEquals(60, music2.volume);
		assertTrue(music2.fadeIn);
		assertFalse(music2.fadeOut);
		assertTrue(music2.isBackground());

		TextBaseClip text = new TextBaseClip();
		text.startTime = 300;
		text.duration = 4000;
		text.effectType = 3;
		text.caption[0] = "Base3";
		text.sourcePath = "Qditor/EffectClips/TextEffect/BaseClips/KDef_TextBase0003.png";
		text.label = "Hello timeline";
		// An ARGB int whose 0xff alpha makes it negative; it must come back unchanged.
		text.textColor = 0xff112233;
		text.isBold = true;
		text.fontSize = 40;
		TextBaseClip text2 = new TextBaseClip();
		roundTrip(text, text2);
		assertEquals(300, text2.startTime);
		assertEquals(4000, text2.duration);
		assertEquals(3, text2.effectType);
		assertEquals("Hello timeline", text2.label);
		assertEquals(0xff112233, text2.textColor);
		assertTrue(text2.isBold);
		assertEquals(40, text2.fontSize);
	}

	@Test
	public void aClipWithoutCaptionIsSaved() throws Exception {
		// No caption is set: the entry must still be written, and caption[0] reads back as null.
		Clip clip = new Clip();
		clip.startTime = 100;
		clip.sourcePath = "/sdcard/a.png";
		Clip clip2 = new Clip();
		roundTrip(clip, clip2);
		assertEquals(100, clip2.startTime);
		assertEquals(null, clip2.caption[0]);
	}
}
