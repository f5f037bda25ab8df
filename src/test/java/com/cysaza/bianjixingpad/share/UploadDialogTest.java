/*
 * Drives QditorActivity's Upload flow in Robolectric. openUploadDialog writes one project with an
 * exported video and an empty upload_info, and can save app keys and an unexpired Youku token. It
 * then starts the activity, passes the start button and any tutorial, and clicks Upload. The share
 * clients are process-wide singletons, so their instance fields are nulled before and after each
 * test. The statics of QditorActivity and UploadDialog are cleared afterwards. Tests that need a
 * server start StubServer themselves and poll with idleUntil, since uploads complete off the test
 * thread.
 */
package com.cysaza.bianjixingpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.cysaza.bianjixingpad.core.MediaFiles;
import com.cysaza.bianjixingpad.ui.dialogs.UploadDialog;
import com.cysaza.bianjixingpad.upgrade.TaskSet;
import com.cysaza.bianjixingpad.upgrade.UpgradeManager;

import com.cysaza.bianjixingpad.stubserver.StubServer;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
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

/** From the main screen's Upload button: the dialog and its buttons, Youku, Tudou and Sina through the stand-in services, QQ and Weixin without their apps, logout by long press. */
@RunWith(RobolectricTestRunner.class)
public class UploadDialogTest {

	/** The upload_info element as the editor saves it (every attribute present, nothing uploaded). */
	private static final String UPLOAD_INFO = "<upload_info youku_code_ok=\"\" youku_code_last=\"\" youku_state=\"0\" youku_errorcode=\"0\" youku_thumb=\"\" tudou_code_ok=\"\""
			+ " tudou_code_last=\"\" tudou_state=\"0\" tudou_errorcode=\"0\" tudou_thumb=\"\" qq_path=\"\" sina_path=\"\" renren_path=\"\""
			+ " tencent_path=\"\" weixin_path=\"\" youtube_code=\"\" youtube_state=\"0\" youtube_errorcode=\"0\" youtube_thumb=\"\" facebook_path=\"\" linkedin_path=\"\" twitter_path=\"\"/>";

	/** The share clients are process-wide singletons that keep the keys of whoever made them first. */
	private static void forgetShareClients() throws Exception {
		// Each listed class must declare a static field named instance; if one lacks it,
		// getDeclaredField throws and the test errors before it runs.
		Class<?>[] clients = { com.cysaza.bianjixingpad.share.YoukuClient.class, com.cysaza.bianjixingpad.share.TudouShare.class,
				com.cysaza.bianjixingpad.share.TencentShare.class, com.cysaza.bianjixingpad.share.SinaShare.class,
				com.cysaza.bianjixingpad.share.RenrenShare.class, com.cysaza.bianjixingpad.share.QqShareHandler.class,
				com.cysaza.bianjixingpad.share.WeixinShare.class };
		for (Class<?> c : clients) {
			java.lang.reflect.Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			// The null receiver works because the field is static; setAccessible lets the write
			// through whatever its access modifier is.
			f.set(null, null);
		}
	}

	/**
	 * Clearing before as well as after means a client built by an earlier test with other keys
	 * cannot leak into this one.
	 */
	@org.junit.Before
	public void freshShareClients() throws Exception {
		forgetShareClients();
	}

	@After
	public void resetStatics() throws Exception {
		forgetShareClients();
		QditorActivity.instance = null;
		QditorActivity.appContext = null;
		UploadDialog.uploader = null;
	}

	/** The main screen with one exported project; Upload opens the upload dialog. */
	private static QditorActivity openUploadDialog() throws Exception {
		return openUploadDialog(true);
	}

	private static QditorActivity openUploadDialog(boolean loggedIn) throws Exception {
		// Every data source reports a 1000 ms duration with no preparation delay, matching the
		// project's duration attribute.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Earlier files are removed so only t1.efs is listed; listFiles gives null when the folder
		// is missing, and the loop guards against that.
		File[] old = new File(MediaFiles.projectPath).listFiles();
		for (int i = 0; old != null && i < old.length; i++)
			old[i].delete();
		new File(MediaFiles.projectPath).mkdirs();
		File video = new File(MediaFiles.rootPath, "Trip.mp4");
		byte[] movie = new byte[70000];
		new java.util.Random(3).nextBytes(movie);
		Files.write(video.toPath(), movie);
		// projectPath is joined by plain concatenation here, so it must end with a path separator.
		Files.write(new File(MediaFiles.projectPath + "t1.efs").toPath(), ("<qditor><project_info name=\"Trip\" exportfile=\""
				+ video.getPath() + "\" modify_date=\"2026-12-01\" duration=\"1000\" thumb_width=\"2\" thumb_height=\"2\""
				+ " thumb_path=\"t1.efs.thumb\"/>" + UPLOAD_INFO + "</qditor>").getBytes("UTF-8"));
		Files.write(new File(MediaFiles.projectPath + "t1.efs.thumb").toPath(), new byte[16]);
		if (loggedIn) {
			// keys fetched earlier and a Youku login still valid
			UpgradeManager.saveAppKeys(RuntimeEnvironment.getApplication(), new TaskSet(), 5);
			RuntimeEnvironment.getApplication().getSharedPreferences("pref_toke_string", 0).edit()
					.putString("youku_token_key", "YT")
					.putLong("youku_token_expire", System.currentTimeMillis() + 3600000).commit();
		}

		QditorActivity a = Robolectric.buildActivity(QditorActivity.class).setup().get();
		// Messages posted during setup run before the start button is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		a.findViewById(R.id.btn_start).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// A started tutorial is consumed here, so later checks of started activities see only what
		// the upload dialog starts.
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
		// The project already has an exported file, so Upload does not start an export screen
		// first.
		assertEquals(null, shadowOf(a).getNextStartedActivity()); // no export screen
		// logged in to Youku: ready to upload; Tudou: asks to log in; nothing uploaded to share yet
		assertEquals(R.drawable.btn_savetoyouku1, shadowOf(dialog.findViewById(R.id.btn_savetoyouku).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.btn_savetotudou3, shadowOf(dialog.findViewById(R.id.btn_savetotudou).getBackground()).getCreatedFromResId());
		// State 2 for Youku (token present) and 1 for Tudou (no login) match the drawables: 1 for
		// ready, 3 for asking to log in.
		assertEquals(2, UploadDialog.uploader.getUploadState(1));
		assertEquals(1, UploadDialog.uploader.getUploadState(2));
		View others = dialog.findViewById(R.id.btn_savetoothers);
		assertTrue(others.hasOnClickListeners());
		others.performClick();
		// The others button hands the video to the system chooser.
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
		// The QQ toast only appears after the main looper runs, unlike Weixin's, which is shown at
		// once.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(a.getString(R.string.msg_install_qqapk), ShadowToast.getTextOfLatestToast());
	}

	private static WebView findWebView(View v) {
		if (v instanceof WebView)
			return (WebView) v;
		for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
			WebView w = findWebView(((android.view.ViewGroup) v).getChildAt(i));
			if (w != null)
				return w;
		}
		return null;
	}

	private static void idleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
		// Polls up to 600 times with 25 ms sleeps, about 15 s plus the idle time. Each round runs
		// the main looper, so callbacks posted from worker threads reach the UI. The final
		// assertion fails the test when the condition never holds.
		for (int i = 0; i < 600 && !done.call(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.call());
	}

	/** Upload on the main screen (keys from the stand-in server), then a site's button and its login page. */
	private static QditorActivity loginFromTheDialog(int button) throws Exception {
		// Without saved keys the dialog fetches them from the server, and the test waits until
		// they are stored.
		QditorActivity a = openUploadDialog(false);
		// the dialog first fetches the app keys from the app's server
		idleUntil(() -> UpgradeManager.hasAppKeyInfo(a));
		login(button);
		return a;
	}

	/** A site's button of the open upload dialog, and the host's part of its login page. */
	private static void login(int button) throws Exception {
		UploadDialog dialog = null;
		// The last UploadDialog among the shown dialogs is used, since the latest dialog can be an
		// earlier login dialog, as in the Sina test; with none shown, dialog stays null and
		// findViewById throws.
		for (android.app.Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof UploadDialog)
				dialog = (UploadDialog) d;
		final View site = dialog.findViewById(button);
		// The button may get its click listener only after the dialog has loaded, so the click
		// waits for it.
		idleUntil(() -> site.hasOnClickListeners());
		site.performClick();
		// the service's login page is the host's part: it sends the browser on to the redirect
		WebView page = findWebView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl()).openConnection();
		c.setInstanceFollowRedirects(false);
		assertEquals(302, c.getResponseCode());
		// Unlike the helper in ShareServicesTest, the return value is not checked; the following
		// toast or file checks show whether the login went through.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, c.getHeaderField("Location"));
	}

	private static String projectFile() throws Exception {
		// Reads the whole project file as UTF-8, so the tests can look for attributes by
		// substring.
		return new String(Files.readAllBytes(new File(MediaFiles.projectPath + "t1.efs").toPath()), "UTF-8");
	}

	@Test
	public void youkuLoginThenUploadFromTheDialogSavesTheUploadInfo() throws Exception {
		StubServer.start();
		try {
			QditorActivity a = loginFromTheDialog(R.id.btn_savetoyouku);
			// token, then the upload starts by itself; success toast and the video id in the project file
			idleUntil(() -> ShadowToast.showedToast(a.getString(R.string.assert_video_upload_success)));
			// A successful upload writes the video id, which starts with X, into youku_code_last.
			assertTrue(projectFile(), projectFile().contains("youku_code_last=\"X"));
		} finally {
			StubServer.stop();
		}
	}

	@Test
	public void tudouLoginThenUploadFromTheDialogSavesTheUploadInfo() throws Exception {
		StubServer.start();
		try {
			QditorActivity a = loginFromTheDialog(R.id.btn_savetotudou);
			idleUntil(() -> ShadowToast.showedToast(a.getString(R.string.assert_video_upload_success)));
			// Only a change of tudou_code_last away from empty is checked, not its value.
			assertTrue(projectFile(), !projectFile().contains("tudou_code_last=\"\""));
		} finally {
			StubServer.stop();
		}
	}

	@Test
	public void sinaLoginThenPublishesTheUploadedVideosLink() throws Exception {
		StubServer.start();
		try {
			// Sina publishes a link to an uploaded video, so a Youku upload comes first; its link
			// then ends up in sina_path.
			QditorActivity a = loginFromTheDialog(R.id.btn_savetoyouku);
			idleUntil(() -> ShadowToast.showedToast(a.getString(R.string.assert_video_upload_success)));
			login(R.id.btn_savetoxinlang);
			idleUntil(() -> ShadowToast.showedToast(a.getString(R.string.assert_url_upload_success)));
			assertTrue(projectFile(), projectFile().contains("sina_path=\"http://v.youku.com/v_show/id_X"));
		} finally {
			StubServer.stop();
		}
	}

	@Test
	public void aLongPressLogsOutAndTheNextClickAsksToLogInAgain() throws Exception {
		openUploadDialog(); // logged in to Youku
		UploadDialog dialog = (UploadDialog) ShadowDialog.getLatestDialog();
		View youku = dialog.findViewById(R.id.btn_savetoyouku);
		// The long press asks for confirmation; answering yes logs out, which returns the state to
		// 1 and the button to its log-in drawable.
		youku.performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_question_yes).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, UploadDialog.uploader.getUploadState(1));
		assertEquals(R.drawable.btn_savetoyouku3, shadowOf(youku.getBackground()).getCreatedFromResId());
		// The next click opens the login page instead of uploading.
		youku.performClick();
		// the login page opens
		assertTrue(findWebView(ShadowDialog.getLatestDialog().getWindow().getDecorView()) != null);
	}
}
