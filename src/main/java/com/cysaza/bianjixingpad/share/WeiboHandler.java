/*
 * Coordinates uploading one work's video and sharing its link across several services, choosing
 * the service by a workMode number: 1 youku, 2 tudou, 3 qq, 4 renren, 5 tencent, 6 sina and 7
 * weixin. createWeibo must run before any method that touches a client, because it builds every
 * client and restores their tokens from the "pref_toke_string" preferences. Progress lives in the
 * UploadInfo fields. Each on* callback updates them, saves them through
 * QditorActivity.saveUploadInfo under workKey, and then posts a numbered message to the Handler.
 * Listener objects receive this handler and the workMode, which is how asynchronous results come
 * back to the matching on* method.
 */
package com.cysaza.bianjixingpad.share;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cysaza.bianjixingpad.QditorActivity;
import com.cysaza.bianjixingpad.R;
import com.cysaza.bianjixingpad.upgrade.TaskSet;
import com.cysaza.bianjixingpad.core.MediaConfig;
import com.cysaza.bianjixingpad.core.UploadInfo;

import java.io.File;
import java.util.Calendar;

public class WeiboHandler {

	public static TaskSet platformConfig = new TaskSet();
	/**
	 * Static, so the string resource stored by the most recently constructed handler is the tag
	 * that every instance sends.
	 */
	public static String videoTag;

	private Handler handler;
	private Context context;
	private UploadInfo videoInfo;
	private String workKey;
	private String videoPath;

	// Weibo Client
	private YoukuClient youkuClient;
	private TudouShare tudouClient;
	private RenrenShare rennClient;
	private QqShareHandler qqClient;
	private TencentShare tencentClient;
	private SinaShare sinaClient;
	private WeixinShare videoSharer;

	/**
	 * Only stores its arguments; all client fields stay null until createWeibo is called.
	 */
	public WeiboHandler(Context context, Handler handler, UploadInfo uploadInfo, String workKey, String videoPath) {
		this.context = context;
		this.handler = handler;
		WeiboHandler.videoTag = context.getResources().getString(R.string.text_upload_video_tag);
		this.workKey = workKey;
		this.videoPath = videoPath;
		this.videoInfo = uploadInfo;
	}

	/**
	 * Rebuilds the link from the current upload state and records it in that mode's path field. If
	 * no upload exists, the stored path is empty, and getUploadState then treats the mode as not
	 * yet shared. Modes 1 and 2 store nothing, but the info is still saved and message 105 is
	 * sent.
	 */
	public void onUploadVideoUrlComplete(int work_mode) {
		MediaConfig.logEvent("WeiboHandler", "onUploadVideoUrlComplete");

		final StringBuilder videoHtml = new StringBuilder("");
		final StringBuilder videoTitle = new StringBuilder("");
		buildVideoUrl(videoHtml, videoTitle);
		// The mode-to-field pairs (6 sina, 3 qq, 4 renren, 5 tencent, 7 weixin) must match the ones read in
		// getUploadState.
		switch (work_mode) {
		case 6:
			videoInfo.sinaPath = videoHtml.toString();
			break;
		case 3:
			videoInfo.qqPath = videoHtml.toString();
			break;
		case 4:
			videoInfo.renrenPath = videoHtml.toString();
			break;
		case 5:
			videoInfo.tencentPath = videoHtml.toString();
			break;
		case 7:
			videoInfo.weixinPath = videoHtml.toString();
			break;
		}
		QditorActivity.saveUploadInfo(workKey, videoInfo);

		Message msg = handler.obtainMessage();
		msg.what = 105;
		handler.sendMessage(msg);
	}

	/**
	 * Appends to both builders, so pass empty ones. A finished upload wins over one in progress,
	 * and Youku wins over Tudou at the same level: youkuState 1 with tudouState 2 gives the Tudou
	 * link and state 2. If neither state is 1 or 2, it returns 0 and appends nothing.
	 */
	public int buildVideoUrl(final StringBuilder videoHtml, final StringBuilder videoTitle) {
		/**
		 * 0 no video, 1 upload in progress, 2 uploaded
		 */
		int state = 0;

		// A finished upload is linked by its CodeOk id and an in-progress one by its CodeLast id.
		// For example, youkuState 1 with youkuCodeLast "abc" appends the prefix, then "abc", then
		// ".html".
		final String videoURLPrefix = "http://v.youku.com/v_show/id_";
		if (videoInfo.youkuState == 2) {
			videoHtml.append(videoURLPrefix + videoInfo.youkuCodeOk + ".html");
			videoTitle.append(videoInfo.youkuThumb);
			state = 2;
		} else if (videoInfo.tudouState == 2) {
			final String tudouPrex = "http://www.tudou.com/programs/view/";
			videoHtml.append(tudouPrex + videoInfo.tudouCodeOk + "/");
			videoTitle.append(videoInfo.tudouThumb);
			state = 2;
		} else if (videoInfo.youkuState == 1) {
			videoHtml.append(videoURLPrefix + videoInfo.youkuCodeLast + ".html");
			videoTitle.append(videoInfo.youkuThumb);
			state = 1;
		} else if (videoInfo.tudouState == 1) {
			final String tudouPrex = "http://www.tudou.com/programs/view/";
			videoHtml.append(tudouPrex + videoInfo.tudouCodeLast + "/");
			videoTitle.append(videoInfo.tudouThumb);
			state = 1;
		}

		return state;

	}
	
	/**
	 * Returns 1 for an unknown workMode and whenever the service is not authorized. Modes 1 and 2
	 * follow youkuState and tudouState. Modes 3 to 7 report 4 once their link field is non-empty, so those fields
	 * must not be null.
	 */
	public int getUploadState(final int workMode) {
		/**
		 * 1 not logged in, 2 logged in, 3 upload in progress, 4 uploaded or shared
		 */

		int state = 1;
		switch (workMode) {
		case 1:
			if (youkuClient.isAuthorized()) {
				if (videoInfo.youkuState == 2) {
					state = 4;
				} else if (videoInfo.youkuState == 1) {
					state = 3;
				} else {
					state = 2;
				}
			}
			break;
		case 2:
			if (tudouClient.isAuthorized()) {
				if (videoInfo.tudouState == 2) {
					state = 4;
				} else if (videoInfo.tudouState == 1) {
					state = 3;
				} else {
					state = 2;
				}
			}
			break;
		case 3:
			if (qqClient.isAuthorized()) {
				state = ((videoInfo.qqPath.equals("")) ? 2 : 4);
			}
			break;
		case 4:
			if (rennClient.isAuthorized()) {
				state = ((videoInfo.renrenPath.equals("")) ? 2 : 4);
			}
			break;
		case 5:
			if (tencentClient.isAuthorized()) {
				state = ((videoInfo.tencentPath.equals("")) ? 2 : 4);
			}
			break;
		case 6:
			if (sinaClient.isAuthorized()) {
				state = ((videoInfo.sinaPath.equals("")) ? 2 : 4);
			}
			break;
		case 7:
			// Mode 7 has no login, so app support for sharing stands in for authorization.
			if (isVideoSharerReady()) {
				state = ((videoInfo.weixinPath.equals("")) ? 2 : 4);
			}
			break;
		}
		return state;
	}

	/**
	 * Returns 601 when buildVideoUrl finds no upload to link and 602 when the weixin share is
	 * refused. It returns 0 in every other case, including modes 1, 2 and unknown modes, which
	 * publish nothing. For modes 3 to 6, the outcome arrives later through the
	 * WeiboUrlUploadListener.
	 */
	public int publishVideo(final int workMode) {

		final StringBuilder videoHtml = new StringBuilder("");
		final StringBuilder videoTitle = new StringBuilder("");
		buildVideoUrl(videoHtml, videoTitle);

		if (videoHtml.toString().equals("")) {
			return 601;
		}

		switch (workMode) {
		case 6:
			sinaClient.publishVideo(WeiboHandler.videoTag, videoHtml.toString(), new WeiboUrlUploadListener(
					this, workMode));
			break;
		case 3:
			qqClient.share(context, WeiboHandler.videoTag, videoHtml.toString(),
					videoTitle.toString(), new WeiboUrlUploadListener(this, workMode));
			break;
		case 4:
			// Renren and tencent also receive QditorActivity.ipAddress alongside the tag and link.
			rennClient.shareVideo(WeiboHandler.videoTag, videoHtml.toString(),
					QditorActivity.ipAddress, new WeiboUrlUploadListener(this, workMode));
			break;
		case 5:
			tencentClient.publishVideo(WeiboHandler.videoTag, videoHtml.toString(),
					QditorActivity.ipAddress, new WeiboUrlUploadListener(this, workMode));
			break;
		case 7:
			if (!videoSharer.shareVideo(WeiboHandler.videoTag, videoHtml.toString(), videoPath))
				return 602;
			break;
		}

		return 0;
	}

	public boolean isVideoSharerReady() {
		return videoSharer.isWeixinSupported();
	}

	/**
	 * The empty-path check matters because an empty path does not name a real file.
	 */
	public boolean hasLocalVideo(){
		String path = videoPath;
		File f = new File(path);
		return (!path.equals("") && f.exists());
	}
	
	/**
	 * Hands the local file to the system share chooser through an ACTION_SEND intent with a file
	 * URI. It returns false, starting nothing, when the path is empty or the file is missing.
	 */
	public boolean shareVideo() {
		String path = videoPath;
		File f = new File(path);
		if (!path.equals("") && f.exists()) {
			Intent it = new Intent(Intent.ACTION_SEND);
			it.setType("video/mp4");
			it.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + path));
			context.startActivity(Intent.createChooser(it, "Share Video"));
			return true;
		}

		return false;
	}

	/**
	 * Posts message 106 with the text under "error_msg". Error 401 replaces the generic text plus
	 * url with the duplicate-link message, so the url is dropped in that case. Upload state is
	 * left unchanged.
	 */
	public void onUploadVideoUrlError(int workMode, String url, int errorCode) {
		MediaConfig.logError("WeiboHandler", "onUploadVideoUrlError, workMode=" + workMode);
		String errMessage = context.getResources().getString(R.string.assert_url_upload_fail)
				+ ": " + url;
		switch (errorCode) {
		case 401:
			errMessage = context.getResources().getString(R.string.msg_duplicate_upload_url);
			break;
		}

		Message msg = handler.obtainMessage();
		msg.what = 106;

		Bundle b = new Bundle();
		b.putString("error_msg", errMessage);
		msg.setData(b);

		handler.sendMessage(msg);
	}

	/**
	 * Starts a status query for each service whose state is 1; both can be in flight at once. It
	 * returns true if at least one query was started. The listeners carry mode 1 or 2, the same
	 * values onGetVideoInfoComplete branches on to pick the youku or tudou fields.
	 */
	public boolean refreshVideoState() {

		boolean isInProgress = false;

		if (videoInfo.youkuState == 1) {
			isInProgress = true;
			MediaConfig.logEvent("WeiboHandler", "getVideoState s");
			// The in-progress id is the one that onFileUploadComplete stored.
			String videoId = videoInfo.youkuCodeLast;
			youkuClient.getVideoInfo(videoId,
					new WeiboVideoStateListener(this, 1));
		}
		if (videoInfo.tudouState == 1) {
			isInProgress = true;
			MediaConfig.logEvent("WeiboHandler", "getVideoState s");
			String uploadId = videoInfo.tudouCodeLast;
			tudouClient.fetchVideoInfo(uploadId,
					new WeiboVideoStateListener(this, 2));
		}

		return isInProgress;
	}

	/**
	 * Always returns true: the client's result code is ignored, and modes other than 1 and 2 only
	 * log. setVideoPath has to run before uploadVideo, because uploadVideo returns 101 without
	 * starting when filePath is empty.
	 */
	public boolean uploadVideoFile(int work_mode) {
		final String filepath = videoPath;
		final String videoTag = WeiboHandler.videoTag;
		MediaConfig.logEvent("WeiboHandler", "uploadVideoFile, workMode=" + work_mode + ",videoPath="
				+ filepath);
		if (work_mode == 1) {
			youkuClient.setVideoPath(filepath, videoTag);
			youkuClient.uploadVideo(new WeiboFileUploadListener(this, work_mode));
		} else if (work_mode == 2) {
			tudouClient.setItemInfo(filepath, videoTag);
			tudouClient.queryVideoStatus(new WeiboFileUploadListener(this, work_mode));
		}

		return true;
	}

	public void createWeibo() {
		MediaConfig.logEvent("WeiboHandler", "createWeibo s");

		MediaConfig.logEvent(
				"WeiboHandler",
				"youku: key=" + MediaConfig.settings.youku.appKey + ", url="
						+ MediaConfig.settings.youku.redirectUrl);

		MediaConfig.logEvent(
				"WeiboHandler",
				"tudou: key=" + MediaConfig.settings.tudou.appKey + ", url="
						+ MediaConfig.settings.tudou.redirectUrl);

		MediaConfig.logEvent(
				"WeiboHandler",
				"renn: id= " + MediaConfig.settings.renren.appId + ", key="
						+ MediaConfig.settings.renren.appKey + ", url="
						+ MediaConfig.settings.renren.redirectUrl);

		MediaConfig.logEvent(
				"WeiboHandler",
				"sina: key=" + MediaConfig.settings.sina.appKey + ", url="
						+ MediaConfig.settings.sina.redirectUrl);

		MediaConfig.logEvent("WeiboHandler",
				"qq: key=" + MediaConfig.settings.qq.appKey + ", url="
						+ MediaConfig.settings.qq.redirectUrl);

		MediaConfig.logEvent(
				"WeiboHandler",
				"tencent: key=" + MediaConfig.settings.tencent.appKey + ", url="
						+ MediaConfig.settings.tencent.redirectUrl);

		// The key names read here must match the ones onAuthComplete writes and logout removes. A
		// missing entry restores as an empty token with expiry -1.
		SharedPreferences weiboToken = context.getSharedPreferences("pref_toke_string",
				Context.MODE_PRIVATE);

		// getInstance keeps its first instance, so keys from later calls are ignored and every
		// handler shares one youku client.
		youkuClient = YoukuClient.getInstance(MediaConfig.settings.youku.appKey,
				MediaConfig.settings.youku.appSecret, MediaConfig.settings.youku.redirectUrl);
		youkuClient.setToken(weiboToken.getString("youku_token_key", ""),
				weiboToken.getLong("youku_token_expire", -1));

		tudouClient = TudouShare.getInstance(MediaConfig.settings.tudou.appKey,
				MediaConfig.settings.tudou.appSecret, MediaConfig.settings.tudou.redirectUrl);
		tudouClient.setToken(weiboToken.getString("tudou_token_key", ""),
				weiboToken.getLong("tudou_token_expire", -1));

		rennClient = RenrenShare.getInstance(MediaConfig.settings.renren.appId,
				MediaConfig.settings.renren.appKey, MediaConfig.settings.renren.appSecret,
				MediaConfig.settings.renren.redirectUrl);
		rennClient.setToken(weiboToken.getString("renn_token_key", ""),
				weiboToken.getLong("renn_token_expire", -1));

		qqClient = QqShareHandler.getInstance(context, MediaConfig.settings.qq.appKey);
		qqClient.setToken(weiboToken.getString("qq_token_key", ""),
				weiboToken.getString("qq_openid", ""), weiboToken.getLong("qq_token_expire", -1));

		tencentClient = TencentShare.getInstance(MediaConfig.settings.tencent.appKey,
				MediaConfig.settings.tencent.appSecret, MediaConfig.settings.tencent.redirectUrl);
		tencentClient.setToken(weiboToken.getString("tencent_token_key", ""),
				weiboToken.getString("tencent_openid", ""),
				weiboToken.getLong("tencent_token_expire", -1));

		sinaClient = SinaShare.getInstance(MediaConfig.settings.sina.appKey,
				MediaConfig.settings.sina.appSecret, MediaConfig.settings.sina.redirectUrl);
		sinaClient.setToken(weiboToken.getString("sina_token_key", ""),
				weiboToken.getLong("sina_token_expire", -1));

		videoSharer = WeixinShare.getInstance();
		videoSharer.init(context);
		
		MediaConfig.logEvent("WeiboHandler", "createWeibo e");
	}

	/**
	 * Only logs and posts 102. State stays at 1, so the next refreshVideoState queries again.
	 */
	final void onGetVideoInfoError(int work_mode) {
		MediaConfig.logError("WeiboHandler", "onGetVideoInfoError work_mode=" + work_mode);

		Message msg = handler.obtainMessage();
		msg.what = 102;
		handler.sendMessage(msg);
	}

	/**
	 * work_mode 1 updates the youku* fields; any other value the tudou* fields.
	 */
	final void onGetVideoInfoComplete(int work_mode, String uploadId, int videoState, String videoTag) {

		MediaConfig.logEvent("WeiboHandler", "onGetVideoInfoComplete work_mode=" + work_mode
				+ ", video_state=" + videoState);

		// A videoState outside 0 to 5 leaves the state fields unchanged, but the thumb is still
		// stored and 101 still sent.
		switch (videoState) {
		case 2:
		case 4:
		case 5:
			// failed: fall back to the last finished upload
			if (work_mode == 1) {
				// Falls back to the last finished upload. With youkuCodeOk empty the state becomes
				// 0, otherwise 2 so the older link stays usable.
				videoInfo.youkuState = videoInfo.youkuCodeOk.equals("") ? 0 : 2;
				videoInfo.youkuCodeLast = "";
			} else {
				videoInfo.tudouState = videoInfo.tudouCodeOk.equals("") ? 0 : 2;
				videoInfo.tudouCodeLast = "";
			}
			break;
		case 1:
			// still processing
			if (work_mode == 1) {
				videoInfo.youkuState = 1;
			} else {
				videoInfo.tudouState = 1;
			}
			break;
		case 0:
		case 3:
			// finished
			if (work_mode == 1) {
				videoInfo.youkuState = 2;
				// Promotes the in-progress id to the finished one, which buildVideoUrl then links
				// with state 2.
				videoInfo.youkuCodeOk = videoInfo.youkuCodeLast;
			} else {
				videoInfo.tudouState = 2;
				videoInfo.tudouCodeOk = videoInfo.tudouCodeLast;
			}
			break;
		}
		if (work_mode == 1) {
			// The videoTag argument becomes the thumb that buildVideoUrl appends as the video
			// title.
			videoInfo.youkuThumb = videoTag;
		} else {
			videoInfo.tudouThumb = videoTag;
		}
		QditorActivity.saveUploadInfo(workKey, videoInfo);

		Message msg = handler.obtainMessage();
		msg.what = 101;

		handler.sendMessage(msg);

		MediaConfig.logEvent("WeiboHandler", "onGetVideoInfoComplete2");
	}

	/**
	 * Picks a message by error code and rolls the mode back to its last finished upload. Error 501
	 * also calls logout for that mode, so message 200 is posted before this method's 104.
	 */
	void onFileUploadError(int work_mode, int error_code) {
		String strMsg = context.getResources().getString(R.string.msg_upload_error);

		switch (error_code) {
		case 301:
			strMsg = context.getResources().getString(R.string.msg_duplicate_upload_video);
			break;
		case 302:
			strMsg = context.getResources().getString(R.string.msg_content_check_error);
			break;
		case 501:
			strMsg = context.getResources().getString(R.string.msg_access_token_invalid_relogin);
			logout(work_mode);
			break;
		}

		MediaConfig.logError("WeiboHandler", "onFileUploadError s, strMsg=" + strMsg
				+ ", error_code=" + error_code);

		if (work_mode == 1) {
			// Same rollback as a failed status query: for example, tudouCodeOk "x" gives
			// tudouState 2 and clears tudouCodeLast.
			videoInfo.youkuState = videoInfo.youkuCodeOk.equals("") ? 0 : 2;
			videoInfo.youkuCodeLast = "";
		} else if (work_mode == 2) {
			videoInfo.tudouState = videoInfo.tudouCodeOk.equals("") ? 0 : 2;
			videoInfo.tudouCodeLast = "";
		}

		QditorActivity.saveUploadInfo(workKey, videoInfo);

		Message msg = handler.obtainMessage();
		msg.what = 104;

		Bundle b = new Bundle();
		b.putString("error_msg", strMsg);
		msg.setData(b);

		handler.sendMessage(msg);
	}

	/**
	 * Marks the mode in progress under the new id. refreshVideoState then polls that id until
	 * onGetVideoInfoComplete settles it. Modes other than 1 and 2 change nothing but still save
	 * and post 103.
	 */
	final void onFileUploadComplete(int work_mode, String uploadId) {
		MediaConfig.logEvent("WeiboHandler", "onFileUploadComplete s work_mode=" + work_mode
				+ ", video_id=" + uploadId);

		if (work_mode == 1) {
			videoInfo.youkuState = 1;
			videoInfo.youkuCodeLast = uploadId;
		} else if (work_mode == 2) {
			videoInfo.tudouState = 1;
			videoInfo.tudouCodeLast = uploadId;
		}

		QditorActivity.saveUploadInfo(workKey, videoInfo);

		Message msg = handler.obtainMessage();
		msg.what = 103;
		handler.sendMessage(msg);

		MediaConfig.logEvent("WeiboHandler", "onFileUploadComplete e");
	}

	/**
	 * Mode 7 and unknown modes do nothing. The others route their result through a
	 * WeiboAuthListener carrying this handler and the mode.
	 */
	public void login(int workMode) {
		switch (workMode) {
		case 6:
			sinaClient.login(context, new WeiboAuthListener(this, workMode));
			break;
		case 3:
			qqClient.login(context, new WeiboAuthListener(this, workMode));
			break;
		case 4:
			rennClient.login(context, new WeiboAuthListener(this, workMode));
			break;
		case 5:
			tencentClient.login(context, new WeiboAuthListener(this, workMode));
			break;
		case 1:
			youkuClient.login(context, new WeiboAuthListener(this, workMode));
			break;
		case 2:
			tudouClient.login(context, new WeiboAuthListener(this, workMode));
			break;
		default:
			break;
		}
	}

	/**
	 * Removes the stored token entries and clears the client's in-memory token, so getUploadState
	 * reports 1 for that service. commit writes synchronously. Message 200 is posted even for an
	 * unknown mode.
	 */
	public void logout(int work_mode) {
		SharedPreferences.Editor editor = context.getSharedPreferences("pref_toke_string",
				Context.MODE_PRIVATE).edit();
		switch (work_mode) {
		case 1:
			editor.remove("youku_token_key");
			editor.remove("youku_token_expire");
			youkuClient.clearToken();
			break;
		case 2:
			editor.remove("tudou_token_key");
			editor.remove("tudou_token_expire");
			tudouClient.clearToken();
			break;
		case 6:
			editor.remove("sina_token_key");
			editor.remove("sina_token_expire");
			sinaClient.clearToken();
			break;
		case 5:
			editor.remove("tencent_token_key");
			editor.remove("tencent_openid");
			editor.remove("tencent_token_expire");
			tencentClient.clearToken();
			break;
		case 3:
			editor.remove("qq_token_key");
			editor.remove("qq_openid");
			editor.remove("qq_token_expire");
			qqClient.clearToken();
			break;
		case 4:
			editor.remove("renn_token_key");
			editor.remove("renn_token_expire");
			rennClient.clearToken();
			break;
		}
		editor.commit();

		Message msg = handler.obtainMessage();
		msg.what = 200;
		handler.sendMessage(msg);
	}

	/**
	 * Persists the freshly obtained token and expiry under the names createWeibo reads; qq and
	 * tencent also keep an openid. Message 107 carries the mode in arg1 so the receiver knows
	 * which service logged in.
	 */
	final void onAuthComplete(int work_mode) {
		MediaConfig.logEvent("WeiboHandler", "onAuthComplete, workMode=" + work_mode);

		SharedPreferences.Editor editor = context.getSharedPreferences("pref_toke_string",
				Context.MODE_PRIVATE).edit();
		switch (work_mode) {
		case 1: {
			editor.putString("youku_token_key", youkuClient.getAccessToken());
			editor.putLong("youku_token_expire", youkuClient.getTokenExpire());
			MediaConfig.logError("WeiboHandler", "WORK_YOUKU onAuthComplete"
					+ ", time=" + youkuClient.getTokenExpire());
		}
			break;	
		case 6: {
			editor.putString("sina_token_key", sinaClient.getAccessToken());
			editor.putLong("sina_token_expire", sinaClient.getTokenExpire());
			MediaConfig.logError("WeiboHandler", "WORK_SINA onAuthComplete"
					+ ", time=" + sinaClient.getTokenExpire());
		}
			break;
		case 2: {
			editor.putString("tudou_token_key", tudouClient.getAccessToken());
			editor.putLong("tudou_token_expire", tudouClient.getTokenExpire());
			MediaConfig.logError(
					"WeiboHandler",
					"WORK_TUDOU onAuthComplete"
							+ ", time=" + tudouClient.getTokenExpire()
							+ ", now=" + Calendar.getInstance().getTimeInMillis());
		}
			break;
		case 3: {
			editor.putString("qq_token_key", qqClient.getAccessToken());
			editor.putString("qq_openid", qqClient.getOpenId());
			editor.putLong("qq_token_expire", qqClient.getTokenExpire());
			MediaConfig.logError("WeiboHandler", "WORK_QQ onAuthComplete"
					+ ", time=" + qqClient.getTokenExpire());
		}
			break;
		case 4: {
			editor.putString("renn_token_key", rennClient.getAccessToken());
			editor.putLong("renn_token_expire", rennClient.getTokenExpire());
			MediaConfig.logError("WeiboHandler", "WORK_RENREN onAuthComplete"
					+ ", time=" + rennClient.getTokenExpire());
		}
			break;
		case 5: {
			editor.putString("tencent_token_key", tencentClient.getAccessToken());
			editor.putString("tencent_openid", tencentClient.getOpenId());
			editor.putLong("tencent_token_expire", tencentClient.getTokenExpire());
			MediaConfig.logError("WeiboHandler", "WORK_TENCENT onAuthComplete"
					+ ", time=" + tencentClient.getTokenExpire());
		}
			break;
		}
		editor.commit();

		Message msg = handler.obtainMessage();
		msg.what = 107;
		msg.arg1 = work_mode;
		handler.sendMessage(msg);
	}

	/**
	 * Posts message 108 with the given text under "error_msg", the same key the other error
	 * messages use.
	 */
	void onAuthError(int work_mode, String strMessage) {
		MediaConfig.logError("WeiboHandler", "onAuthError, workMode=" + work_mode);

		Message msg = handler.obtainMessage();
		msg.what = 108;

		Bundle b = new Bundle();
		b.putString("error_msg", strMessage);
		msg.setData(b);

		handler.sendMessage(msg);
	}

}
