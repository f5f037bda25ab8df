/*
 * Checks two project-engine behaviours under Robolectric, with the editor statics pointed at the
 * test application. The first test changes a copy of the project settings, applies it and reloads
 * the logo. It then writes the project through transferXml into an XML string and reads that
 * string back through transferXml into a fresh LogoManager. The second test copies clips of three
 * kinds with EditorUtil.cloneClip, checks the class and duration of each copy, then releases them.
 * An @After method puts back the static fields both tests overwrite.
 */
package com.cysaza.bianjixingpad.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.RectF;
import android.util.Xml;

import com.cysaza.bianjixingpad.QditorActivity;
import com.cysaza.bianjixingpad.QditorApplication;
import com.cysaza.bianjixingpad.core.EditorUtil;
import com.cysaza.bianjixingpad.core.ElementState;
import com.cysaza.bianjixingpad.core.LogoManager;
import com.cysaza.bianjixingpad.effect.clip.Clip;
import com.cysaza.bianjixingpad.effect.clip.FileBgmClip;
import com.cysaza.bianjixingpad.effect.clip.FilterImageClip;
import com.cysaza.bianjixingpad.effect.clip.TransitionEffect;
import com.cysaza.bianjixingpad.player.TimelineManager;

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
 * The project settings record survives the project_setting round trip, and
 * copies of clips get their own class and the default duration of their kind.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProjectSettingsTest {

	/**
	 * JUnit creates a new instance for each test method, so these fields hold the static values
	 * from just before that test, and restoreStatics can undo whatever the test assigned.
	 */
	private final android.content.Context oldContext = QditorActivity.appContext;
	private final LogoManager oldProject = EditorUtil.project;
	private final TimelineManager oldTimeline = QditorApplication.cacheManager;

	@After
	public void restoreStatics() {
		QditorActivity.appContext = oldContext;
		EditorUtil.project = oldProject;
		QditorApplication.cacheManager = oldTimeline;
	}

	@Test
	public void logoSettingsRoundTripThroughProjectXml() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		QditorActivity.appContext = app;
		// After init, the test takes EditorUtil.project as the project to edit and serialize.
		EditorUtil.init(app);
		// An empty timeline: no editor view needs to redraw for the settings change.
		QditorApplication.cacheManager = new TimelineManager();
		LogoManager project = EditorUtil.project;
		ElementState s = new ElementState();
		// Starting from a copy of the current settings keeps every field the test does not set at
		// its present value, so only the three assigned fields differ.
		s.copyFrom(project.settings);
		s.transparency = 77;
		s.useFlag = true;
		s.logoBounds = new RectF(0.1f, 0.2f, 0.3f, 0.4f);
		project.applySettings(s);
		project.reloadLogo();
		assertTrue(project.logoBitmap != null);

		StringWriter out = new StringWriter();
		XmlSerializer ser = Xml.newSerializer();
		ser.setOutput(out);
		ser.startDocument("UTF-8", true);
		// A serializer with a null parser and true writes; the read below passes a null
		// serializer, the parser and false.
		project.transferXml(ser, null, true);
		ser.endDocument();

		LogoManager loaded = new LogoManager(app);
		XmlPullParser p = Xml.newPullParser();
		p.setInput(new StringReader(out.toString()));
		// nextTag skips the XML declaration and leaves the parser on the first start tag, where
		// transferXml starts reading.
		p.nextTag();
		loaded.transferXml(null, p, false);
		assertEquals(77, loaded.settings.transparency);
		assertTrue(loaded.settings.useFlag);
		assertEquals(0.2f, loaded.settings.logoBounds.top, 0.0001f);
		assertEquals(0.3f, loaded.settings.logoBounds.right, 0.0001f);
		assertTrue(loaded.logoBitmap != null);
	}

	@Test
	public void copiesKeepTheirKindAndTakeItsDefaultDuration() {
		Application app = RuntimeEnvironment.getApplication();
		QditorActivity.appContext = app;
		EditorUtil.init(app);
		EditorUtil.project.applyDefaults();

		Clip trans = EditorUtil.cloneClip(new TransitionEffect(), false, false);
		assertTrue(trans instanceof TransitionEffect);
		// The expected duration is the setting multiplied by 1000 and truncated to long, so a
		// setting of 1.5 would give 1500.
		assertEquals((long) (EditorUtil.project.settings.transitionDuration * 1000), trans.duration);
		Clip filter = EditorUtil.cloneClip(new FilterImageClip(), false, false);
		assertTrue(filter instanceof FilterImageClip);
		assertEquals((long) (EditorUtil.project.settings.effectDuration * 1000), filter.duration);
		FileBgmClip music = new FileBgmClip();
		music.duration = 12345;
		// A music clip keeps its own duration of 12345 instead of taking a default, and the copy
		// must be a distinct object.
		Clip copy = EditorUtil.cloneClip(music, false, false);
		assertTrue(copy instanceof FileBgmClip);
		assertEquals(12345, copy.duration);
		assertFalse(copy == music);

		// releasing takes each clip down its own path (no cast to another kind)
		EditorUtil.releaseClip(trans);
		EditorUtil.releaseClip(filter);
		EditorUtil.releaseClip(copy);
	}
}
