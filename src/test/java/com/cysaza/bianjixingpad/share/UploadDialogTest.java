package com.cysaza.bianjixingpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.cysaza.bianjixingpad.core.MediaFiles;
import com.cysaza.bianjixingpad.ui.dialogs.UploadDialog;
import com.cysaza.bianjixingpad.upgrade.TaskSet;
import com.cysaza.bianjixingpad.upgrade.UpgradeManager;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Issue 13 job 1 (and issue 5 job 7, second branch): Upload on an exported project opens the upload dialog; job 5: QQ and Weixin without their apps. */
@RunWith(RobolectricTestRunner.class)
public class UploadDialogTest {

	@After
	public void resetStatics() {
		QditorActivity.instance = null;
		QditorActivity.appContext = null;
		UploadDialog.uploader = null;
	}

	/** The main screen with one exported project; Upload opens the upload dialog. */
	private static QditorActivity openUploadDialog() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		File[] old = new File(MediaFiles.projectPath).listFiles();
		for (int i = 0; old != null && i < old.length; i++)
			old[i].delete();
		new File(MediaFiles.projectPath).mkdirs();
		File video = new File(MediaFiles.rootPath, "Trip.mp4");
		Files.write(video.toPath(), new byte[64]);
		Files.write(new File(MediaFiles.projectPath + "t1.efs").toPath(), ("<qditor><project_info name=\"Trip\" exportfile=\""
				+ video.getPath() + "\" modify_date=\"2026-12-01\" duration=\"1000\" thumb_width=\"2\" thumb_height=\"2\""
				+ " thumb_path=\"t1.efs.thumb\"/><upload_info/></qditor>").getBytes("UTF-8"));
		Files.write(new File(MediaFiles.projectPath + "t1.efs.thumb").toPath(), new byte[16]);
		// keys fetched earlier and a Youku login still valid
		UpgradeManager.saveAppKeys(RuntimeEnvironment.getApplication(), new TaskSet(), 5);
		RuntimeEnvironment.getApplication().getSharedPreferences("pref_toke_string", 0).edit()
				.putString("youku_token_key", "YT")
				.putLong("youku_token_expire", System.currentTimeMillis() + 3600000).commit();

		QditorActivity a = Robolectric.buildActivity(QditorActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		a.findViewById(R.id.btn_start).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent tutorial = shadowOf(a).peekNextStartedActivity();
		if (tutorial != null)
			shadowOf(a).getNextStartedActivity();
		a.findViewById(R.id.imgBtnUpload).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		return a;
	}

	@Test
	public void uploadOnAnExportedProjectOpensTheDialogWithItsButtonStates() throws Exception {
		QditorActivity a = openUploadDialog();
		UploadDialog dialog = (UploadDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(null, shadowOf(a).getNextStartedActivity()); // no export screen
		// logged in to Youku: ready to upload; Tudou: asks to log in; nothing uploaded to share yet
		assertEquals(R.drawable.btn_savetoyouku1, shadowOf(dialog.findViewById(R.id.btn_savetoyouku).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.btn_savetotudou3, shadowOf(dialog.findViewById(R.id.btn_savetotudou).getBackground()).getCreatedFromResId());
		assertEquals(2, UploadDialog.uploader.getUploadState(1));
		assertEquals(1, UploadDialog.uploader.getUploadState(2));
		View others = dialog.findViewById(R.id.btn_savetoothers);
		assertTrue(others.hasOnClickListeners());
		others.performClick();
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
	}

	@Test
	public void weixinAndQqWithoutTheirAppsShowTheirToasts() throws Exception {
		QditorActivity a = openUploadDialog();
		UploadDialog dialog = (UploadDialog) ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btn_savetoweixin).performClick();
		assertEquals(a.getString(R.string.weixin_not_install), ShadowToast.getTextOfLatestToast());
		dialog.findViewById(R.id.btn_savetoqq).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(a.getString(R.string.msg_install_qqapk), ShadowToast.getTextOfLatestToast());
	}
}
