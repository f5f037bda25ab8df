package com.cysaza.bianjixingpad.ui.activities;

import static com.cysaza.bianjixingpad.EditorScreens.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.cysaza.bianjixingpad.EditorScreens;
import com.cysaza.bianjixingpad.NativeGraphics;
import com.cysaza.bianjixingpad.QditorActivity;
import com.cysaza.bianjixingpad.R;
import com.cysaza.bianjixingpad.core.EffectFileLoader;
import com.cysaza.bianjixingpad.core.MediaFiles;
import com.cysaza.bianjixingpad.effects.DownloadItem;
import com.cysaza.bianjixingpad.effects.EffectInfo;
import com.cysaza.bianjixingpad.engine.EffectPackageTest;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Every library tab of the editor draws its cells and placeholders, new and reopened. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Category(NativeGraphics.class)
public class LibraryTabsDrawTest {
	private ActivityController<QditorMainActivity> controller;
	private String frameName;

	@Before
	public void setUp() {
		NativeGraphics.copyPixelsOnce();
	}

	@After
	public void tearDown() {
		if (controller != null)
			EditorScreens.close(controller);
		QditorActivity.instance = null; // the main screen's statics, as DropOnTracksTest
		QditorActivity.appContext = null;
		// an installed frame would show in other tests' frame lists
		new File(MediaFiles.workPath + "EffectClips/ImageEffect/FrameClips/" + frameName + ".eec").delete();
		new File(MediaFiles.workPath + "EffectData/ImageEffect/FrameData/" + frameName + ".eed").delete();
	}

	/** Draws the window as shown, then taps through the tabs (a sub-tab after its main tab), drawing after each tap. */
	private static void drawEachTab(QditorMainActivity a) {
		int[] taps = { R.id.imgTabFile, R.id.imgTabPhoto, R.id.imgTabAudio, R.id.imgTabTrans,
				R.id.imgTabImage, R.id.subTabFx, R.id.imgTabImage, R.id.subTabFilter, R.id.imgTabImage,
				R.id.subTabAni, R.id.imgTabImage, R.id.subTabFrame, R.id.imgTabString, R.id.subTabBase,
				R.id.imgTabString, R.id.subTabTitle, R.id.imgTabString, R.id.subTabNews, R.id.imgTabString,
				R.id.subTabDialog, R.id.imgTabString, R.id.subTabSticker, R.id.imgTabTitle,
				R.id.subTabOpening, R.id.imgTabTitle, R.id.subTabEnding };
		View window = a.getWindow().getDecorView();
		for (int i = -1; i < taps.length; i++) {
			if (i >= 0)
				a.findViewById(taps[i]).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
		}
		// the lists show their items and the empty cells that pad them
		assertTrue(a.listView.getChildCount() >= 12);
		assertTrue(QditorMainActivity.mediaList.getChildCount() > QditorMainActivity.mediaList.getBaseClipCount());
	}

	@Test
	public void everyLibraryTabDraws() throws Exception {
		// the main screen first (it copies the presets out), then a new project as its New opens it
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		EditorScreens.home();
		controller = EditorScreens.open(1, "Tabs");
		QditorMainActivity a = controller.get();
		File media = new File(Environment.getExternalStorageDirectory(), "drawn");
		media.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(media, "song.mp3"));
		out.write(new byte[16]); // the media lists skip empty files
		out.close();
		out = new FileOutputStream(new File(media, "p.png"));
		Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		for (String name : new String[] { "a.mp4", "b.mp4" }) {
			File video = new File(media, name);
			out = new FileOutputStream(video);
			out.write(new byte[16]);
			out.close();
			EditorScreens.seenVideo(video, 1000);
		}
		// the folder picked for videos, music and photos
		a.updateMediaDataDB(media.getPath() + "/", "a.mp4", 11);
		a.updateMediaDataDB(media.getPath() + "/", "song.mp3", 61);
		a.updateMediaDataDB(media.getPath() + "/", "p.png", 12);
		waitFor(() -> QditorMainActivity.mediaList.getBaseClipCount() >= 2
				&& QditorMainActivity.audioList.getBaseClipCount() >= 1
				&& QditorMainActivity.photoAdapter.getClipCount() >= 1);
		// a frame from the store has downloaded: the editor installs it and shows the frame library
		File pkg = EffectPackageTest.writePackage(EffectFileLoader.signature, new byte[200]);
		frameName = pkg.getName().replace(".eep", "");
		EffectInfo frame = new EffectInfo();
		frame.type = 2;
		a.processDownloadedEffect(new DownloadItem(1, pkg.getName(), pkg.getParent(), 2, frame));
		waitFor(() -> a.listView.getAdapter() == QditorMainActivity.frameAdapter);
		drawEachTab(a);

		a.saveProject();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_projectnamesave).performClick();
		controller.pause().stop().destroy();
		controller = EditorScreens.open(2, a.projectFileName);
		waitFor(() -> QditorMainActivity.mediaList.getBaseClipCount() >= 2);
		drawEachTab(controller.get());
	}
}
