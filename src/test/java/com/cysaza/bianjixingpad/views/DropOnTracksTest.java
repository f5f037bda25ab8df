package com.cysaza.bianjixingpad.views;

import static com.cysaza.bianjixingpad.EditorScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import com.cysaza.bianjixingpad.EditorScreens;
import com.cysaza.bianjixingpad.QditorActivity;
import com.cysaza.bianjixingpad.QditorApplication;
import com.cysaza.bianjixingpad.R;
import com.cysaza.bianjixingpad.core.MediaFiles;
import com.cysaza.bianjixingpad.effect.clip.Clip;
import com.cysaza.bianjixingpad.player.Track;
import com.cysaza.bianjixingpad.ui.activities.QditorMainActivity;
import com.cysaza.bianjixingpad.ui.dialogs.TrialMessageDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerGlobal;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** Library clips dragged onto the timeline land on their tracks; the limits and the trial refuse. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class DropOnTracksTest {
	private ActivityController<QditorMainActivity> controller;
	private QditorMainActivity a;

	@After
	public void tearDown() {
		if (controller != null)
			EditorScreens.close(controller);
		QditorActivity.instance = null; // the home screen's statics, as FirstStartAssetsTest
		QditorActivity.appContext = null;
		QditorActivity.selectedBgMusic = null;
	}

	private static void touch(View cell, int action, long down) {
		MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 10, 10, 0);
		cell.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Presses a library cell until the drag starts, and lets the system drop it on the timeline at x. */
	private void drag(View cell, int x) {
		ShadowWindowManagerGlobal.clearLastDragClipData();
		long down = SystemClock.uptimeMillis();
		touch(cell, MotionEvent.ACTION_DOWN, down);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // show-press starts the drag
		touch(cell, MotionEvent.ACTION_CANCEL, down); // the system takes the gesture over
		ClipData data = ShadowWindowManagerGlobal.getLastDragClipData();
		assertNotNull(data);
		// the window's drag state (a cell may be re-laid out, and detached, while its list loads)
		Object clip = ReflectionHelpers.getField(a.timeline.getViewRootImpl(), "mLocalDragState");
		int[] actions = { DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DRAG_ENTERED, DragEvent.ACTION_DRAG_LOCATION,
				DragEvent.ACTION_DROP, DragEvent.ACTION_DRAG_ENDED };
		for (int action : actions)
			a.timeline.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action).setX(x).setY(20)
					.setLocalState(clip).setClipDescription(data.getDescription()).setClipData(data).setResult(true).build());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The library grid cell at pos after the tab (and sub tab) are tapped. */
	private View cell(int tab, int subTab, int pos) {
		a.findViewById(tab).performClick();
		if (subTab != 0)
			a.findViewById(subTab).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return ((AbsListView) a.findViewById(R.id.listView)).getChildAt(pos);
	}

	private static Clip last(int track) {
		Track t = QditorApplication.cacheManager.tracks[track];
		return (Clip) t.clips.get(t.clips.size() - 1);
	}

	private static int count(int track, long type) {
		int n = 0;
		for (Object c : QditorApplication.cacheManager.tracks[track].clips)
			n += ((Clip) c).clipType == type ? 1 : 0;
		return n;
	}

	@Test
	public void dropsPutEachKindOnItsTrack() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// the home screen first (it copies the presets out), then a new project
		EditorScreens.home();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), QditorMainActivity.class);
		intent.putExtra("flag", 1);
		intent.putExtra("projectName", "Drops");
		controller = Robolectric.buildActivity(QditorMainActivity.class, intent).setup();
		waitFor(() -> QditorMainActivity.baseAdapter != null && QditorMainActivity.baseAdapter.getCount() > 0
				&& QditorActivity.progressDialog == null);
		a = controller.get();

		// a 1300 s video seen before (its thumbnail is cached), a photo and a 1300 s song
		File dir = new File(MediaFiles.rootPath, "drops");
		dir.mkdirs();
		File video = new File(dir, "clip.mp4");
		FileOutputStream out = new FileOutputStream(video);
		out.write(new byte[16]);
		out.close();
		EditorScreens.seenVideo(video, 1300000);
		out = new FileOutputStream(new File(dir, "p.png"));
		Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		out = new FileOutputStream(new File(dir, "song.mp3"));
		out.write(new byte[16]); // the lists skip empty files
		out.close();
		ShadowMediaMetadataRetriever.addMetadata(dir + "/song.mp3", MediaMetadataRetriever.METADATA_KEY_DURATION, "1300000");
		a.updateMediaDataDB(dir + "/", "clip.mp4", 11);
		a.updateMediaDataDB(dir + "/", "p.png", 12);
		a.updateMediaDataDB(dir + "/", "song.mp3", 61);
		waitFor(() -> QditorMainActivity.photoAdapter.getClipCount() > 0
				&& ((Clip) QditorMainActivity.photoAdapter.getItem(0)).caption[0] != null
				&& QditorMainActivity.mediaList.getBaseClipCount() > 0 && QditorMainActivity.mediaList.getColumnClip(0).duration > 0
				&& QditorMainActivity.audioList.getBaseClipCount() > 0 && QditorMainActivity.audioList.getColumnClip(0).duration > 0);

		// main track: the photo at the start, the video dropped after it; the player's length follows
		drag(cell(R.id.imgTabPhoto, 0, 0), 20);
		assertEquals(12, last(0).clipType);
		assertSame(a.timeline, last(0).view.getParent());
		assertEquals(10000, QditorApplication.player.getDuration());
		a.findViewById(R.id.imgTabFile).performClick();
		drag(QditorMainActivity.mediaList.findViewById(0), last(0).view.getRight() + 20);
		assertEquals(11, last(0).clipType);
		assertSame(a.timeline, last(0).view.getParent());
		assertEquals(QditorApplication.cacheManager.getTotalLength(), QditorApplication.player.getDuration());
		assertTrue(QditorApplication.player.getDuration() > 1300000);
		assertFalse(ShadowToast.showedToast("The drop was handled.")); // the clip's length is the only tip
		// a transition between the two shows its own toast
		drag(cell(R.id.imgTabTrans, 0, 0), ((Clip) QditorApplication.cacheManager.tracks[0].clips.get(0)).view.getRight());
		assertTrue(ShadowToast.showedToast(a.getString(R.string.apply_new_trans_effect, "Fade")));
		// over 1200 s: a further photo is refused with its toast, and so is a tapped video
		drag(cell(R.id.imgTabPhoto, 0, 0), 20);
		assertTrue(ShadowToast.showedToast(a.getString(R.string.msg_movie_timover)));
		a.findViewById(R.id.imgTabFile).performClick();
		int toasts = ShadowToast.shownToastCount();
		View videoCell = QditorMainActivity.mediaList.findViewById(0);
		long down = SystemClock.uptimeMillis();
		touch(videoCell, MotionEvent.ACTION_DOWN, down);
		touch(videoCell, MotionEvent.ACTION_UP, down);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700)); // tap confirmed, then selected
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals(a.getString(R.string.msg_movie_timover), ShadowToast.getTextOfLatestToast());
		assertEquals(2, QditorApplication.cacheManager.tracks[0].clips.size());

		// an effect on the image track, a text and a title on the text track
		drag(cell(R.id.imgTabImage, R.id.subTabFx, 0), 20);
		assertEquals(41, last(2).clipType);
		drag(cell(R.id.imgTabString, R.id.subTabBase, 0), 20);
		drag(cell(R.id.imgTabString, R.id.subTabTitle, 0), 20);
		assertEquals(1, count(3, 51));
		assertEquals(1, count(3, 52));
		assertSame(a.timeline, last(3).view.getParent());

		// music on the audio track; over 1200 s the next is refused with its toast
		a.findViewById(R.id.imgTabAudio).performClick();
		drag(QditorMainActivity.audioList.findViewById(0), 20);
		assertEquals(1300000, ((Clip) QditorApplication.cacheManager.tracks[4].clips.get(0)).duration);
		assertEquals(2, QditorApplication.cacheManager.tracks[4].clips.size()); // with the project's silent music
		drag(QditorMainActivity.audioList.findViewById(0), 20);
		assertTrue(ShadowToast.showedToast(a.getString(R.string.msg_aoudio_timover)));
		assertEquals(2, QditorApplication.cacheManager.tracks[4].clips.size());

		// trial: two frames are taken, a third shows the trial dialog and is refused
		for (int i = 0; i < 3; i++)
			drag(cell(R.id.imgTabImage, R.id.subTabFrame, 1), 20); // cell 0 is the add button
		assertTrue(ShadowDialog.getLatestDialog() instanceof TrialMessageDialog);
		assertEquals(2, count(2, 42));
		ShadowDialog.getLatestDialog().dismiss();

		// 31 clips on the image track: a filter is refused with its toast
		while (QditorApplication.cacheManager.tracks[2].clips.size() < 31)
			drag(cell(R.id.imgTabImage, R.id.subTabFx, 0), 20);
		drag(cell(R.id.imgTabImage, R.id.subTabFilter, 0), 20);
		assertTrue(ShadowToast.showedToast(a.getString(R.string.msg_imgeeffect_countover)));
		assertEquals(0, count(2, 45));
	}
}
