/*
 * Round-trips a TimelineManager through XML. The written helper serializes the tracks with syncXml
 * in write mode; the read helper parses that text into a new manager with syncXml in read mode.
 * The tests then compare the loaded tracks with what was put in. Each test sets the static
 * QditorActivity.appContext and clears CTimelineCtrl.instance, and restoreStatics puts back the
 * values captured when the test object was built. The second test edits the written text so that
 * one clip carries a type name the reader does not know.
 */
package com.cysaza.bianjixingpad.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Xml;

import com.cysaza.bianjixingpad.QditorActivity;
import com.cysaza.bianjixingpad.effect.clip.Clip;
import com.cysaza.bianjixingpad.effect.clip.EmptyImageClip;
import com.cysaza.bianjixingpad.effect.clip.FileBgmClip;
import com.cysaza.bianjixingpad.effect.clip.FilePhotoClip;
import com.cysaza.bianjixingpad.effect.clip.TextBaseClip;
import com.cysaza.bianjixingpad.ui.views.CTimelineCtrl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.io.StringWriter;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * The <timeline> a TimelineManager writes is read back by a fresh one with
 * the same clips on the same tracks; a photo whose file has gone is dropped on reading.
 */
@RunWith(RobolectricTestRunner.class)
public class TimelineXmlTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/**
	 * Captured when the test object is constructed, before the test changes them, so the After
	 * method restores whatever earlier tests left.
	 */
	private final Context appContext = QditorActivity.appContext;
	private final CTimelineCtrl timelineView = CTimelineCtrl.instance;

	@After
	public void restoreStatics() {
		QditorActivity.appContext = appContext;
		CTimelineCtrl.instance = timelineView;
	}

	@Test
	public void tracksReadBackWhatTheyWrite() throws Exception {
		QditorActivity.appContext = RuntimeEnvironment.getApplication();
		// no editor on screen (an earlier test's timeline view would get views made for the clips read)
		CTimelineCtrl.instance = null;
		// A real PNG on disk lets the clip pointing at it survive the read; gone.png below is
		// never created.
		File photo = dir.newFile("photo.png");
		FileOutputStream png = new FileOutputStream(photo);
		// The image is blank; the test only checks that the clip comes back with this path and
		// duration.
		Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		png.close();

		TimelineManager timeline = new TimelineManager();
		// This photo covers 0 to 3000 on track 0; the second photo follows at 3000 for 2000,
		// ending at 5000.
		FilePhotoClip kept = new FilePhotoClip(0, 3000, photo.getPath());
		kept.caption[0] = "photo.png";
		timeline.tracks[0].addClip(kept);
		FilePhotoClip gone = new FilePhotoClip(3000, 2000, dir.getRoot() + "/gone.png");
		gone.caption[0] = "gone.png";
		timeline.tracks[0].addClip(gone);
		EmptyImageClip image = new EmptyImageClip();
		image.startTime = 500;
		image.duration = 1500;
		image.caption[0] = "Base1";
		image.sourcePath = dir.getRoot() + "/KDef_ImageBase0001.png";
		// attachImage, addTextItem and addAudioItem put their clips on separate tracks, which the
		// loaded manager shows as tracks 2, 3 and 4.
		timeline.attachImage(image);
		TextBaseClip text = new TextBaseClip();
		text.startTime = 1000;
		text.duration = 2500;
		text.caption[0] = "Hello";
		text.sourcePath = dir.getRoot() + "/KDef_TextBase0001.png";
		timeline.addTextItem(text);
		FileBgmClip music = new FileBgmClip();
		music.startTime = 0;
		music.duration = 3000;
		music.caption[0] = "None";
		music.sourcePath = dir.getRoot() + "/none.mp3";
		music.setBackground(true);
		timeline.addAudioItem(music);

		// The loaded manager is built only from the XML text produced by the first one.
		TimelineManager loaded = read(written(timeline));

		// The photo with the missing file is dropped; everything else comes back in its track.
		assertEquals(1, loaded.tracks[0].clips.size());
		Clip first = (Clip) loaded.tracks[0].clips.get(0);
		assertEquals(12, first.clipType);
		assertEquals(photo.getPath(), first.sourcePath);
		assertEquals(3000, first.duration);
		// Track 1 held no clip before writing and must stay empty.
		assertEquals(0, loaded.tracks[1].clips.size());
		Clip img = (Clip) loaded.tracks[2].clips.get(0);
		assertEquals(41, img.clipType);
		assertEquals(500, img.startTime);
		assertEquals(1500, img.duration);
		Clip txt = (Clip) loaded.tracks[3].clips.get(0);
		assertEquals(51, txt.clipType);
		assertEquals("Hello", txt.caption[0]);
		assertEquals(2500, txt.duration);
		FileBgmClip bgm = (FileBgmClip) loaded.tracks[4].clips.get(0);
		assertTrue(bgm.isBackground());
		assertEquals("None", bgm.caption[0]);
		// 3500 is the end of the text clip (1000 + 2500), later than the kept photo (3000), the
		// image (500 + 1500 = 2000) and the music (3000); the dropped photo would have ended at
		// 5000.
		assertEquals(3500, loaded.getTotalLength());
	}

	private static String written(TimelineManager timeline) throws Exception {
		StringWriter out = new StringWriter();
		XmlSerializer ser = Xml.newSerializer();
		ser.setOutput(out);
		// A serializer with no parser and true selects the writing direction of syncXml; read
		// passes the opposite combination.
		timeline.syncXml(ser, null, true);
		// Closes any open tags and flushes, so the string holds a complete document.
		ser.endDocument();
		return out.toString();
	}

	private static TimelineManager read(String xml) throws Exception {
		TimelineManager loaded = new TimelineManager();
		XmlPullParser p = Xml.newPullParser();
		p.setInput(new StringReader(xml));
		// Moves the parser from the document start onto the root start tag before syncXml reads
		// from it.
		p.nextTag();
		loaded.syncXml(null, p, false);
		return loaded;
	}

	@Test
	public void aClipOfAnUnknownTypeIsSkippedAndTheNextOneRead() throws Exception {
		QditorActivity.appContext = RuntimeEnvironment.getApplication();
		CTimelineCtrl.instance = null;
		TimelineManager timeline = new TimelineManager();
		for (int i = 0; i < 2; i++) {
			TextBaseClip text = new TextBaseClip();
			text.startTime = 1000 * i;
			text.duration = 500;
			text.caption[0] = "T" + i;
			text.sourcePath = dir.getRoot() + "/KDef_TextBase0001.png";
			timeline.addTextItem(text);
		}
		// replaceFirst renames only the first quoted type name, so the first text clip gets an
		// unknown type while the second keeps its own.
		TimelineManager loaded = read(written(timeline).replaceFirst("\"textbaseclip\"", "\"newerclip\""));

		// Only the clip with the unknown type is lost; the reader carries on, so T1 is the single
		// clip left on track 3.
		assertEquals(1, loaded.tracks[3].clips.size());
		assertEquals("T1", ((Clip) loaded.tracks[3].clips.get(0)).caption[0]);
	}
}
