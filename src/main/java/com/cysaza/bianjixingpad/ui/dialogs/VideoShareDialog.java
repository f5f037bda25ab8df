/*
 * Preview-and-share dialog for a rendered video. The MediaPlayer is created in surfaceCreated and
 * released in surfaceDestroyed, so player is null outside the surface's lifetime.
 * VideoShareHandler drives the progress display: message 2 reads the position, updates the label
 * and seek bar, and reposts itself every 100 ms, so each path that pauses or stops playback
 * removes pending message 2. Seek bar progress is treated as a percentage of duration in both
 * directions. One onClick switch handles finish (release and close), upload (hand off to
 * UploadDialog and close), the share button, tap-to-pause and the start button.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.Toast;

import com.cysaza.bianjixingpad.QditorActivity;
import com.cysaza.bianjixingpad.R;
import com.cysaza.bianjixingpad.core.UploadInfo;
import com.cysaza.bianjixingpad.ui.views.DialogTitleLayout;
import com.cysaza.bianjixingpad.ui.views.StrokeTextView;

import java.io.File;
import java.util.List;

/**
 * 分享视频界面
 */
public class VideoShareDialog extends BaseDialog implements SurfaceHolder.Callback, View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	private DialogTitleLayout titleLayout;
	/**
	 * Null before the surface exists and after releasePlayer.
	 */
	MediaPlayer player;
	/**
	 * Milliseconds. Stays at 1000 until preparePlayer reads the real duration, and keeps its last
	 * value if preparation fails.
	 */
	int duration = 1000;
	SeekBar progressBar;
	StrokeTextView totalTimeText;
	/**
	 * Shared with the title layout. It carries the progress tick (2) and window moves (6).
	 */
	Handler handler;
	Context context;

	private UploadInfo task;
	private String videoPath;
	private String name;

	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;

	public VideoShareDialog(Context context, String name, String videoPath, UploadInfo task) {
		super(context);

		// Window features must be requested before setContentView, so this call has to come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.share_dlg);
		this.context = context;
		// Not cancelable, so super.onBackPressed does not close the dialog; onBackPressed and the
		// finish and upload buttons call cancel() themselves.
		setCancelable(false);
		this.name = name;
		this.videoPath = videoPath;
		this.task = task;
		initViews();
	}

	/**
	 * Formats a time as mm:ss. With hasMillisecond, t is in milliseconds and is truncated to whole
	 * seconds; for example, 125500 becomes 125 s, which gives "02:05". There is no hours field, so
	 * 3725 s gives "62:05".
	 */
	public static String formatTime(int t, boolean hasMillisecond) {
		int m = 0;
		int s = 0;
		if (hasMillisecond)
			t = t / 1000;
		s = t;
		// Below 60 seconds, m stays 0 and s is the whole value.
		if (s >= 60) {
			m = t / 60;
			s = t % 60;
		}

		StringBuilder sbTotalTime = new StringBuilder();
		if (m < 10)
			sbTotalTime.append("0" + m);
		else
			sbTotalTime.append(m);

		sbTotalTime.append(":");

		if (s < 10)
			sbTotalTime.append("0" + s);
		else
			sbTotalTime.append(s);
		return sbTotalTime.toString();
	}

	private void initViews() {
		// 创建事件处理对象
		initHandler();

		// 播放时间
		totalTimeText = (StrokeTextView) findViewById(R.id.play_total_time);

		surfaceView = (SurfaceView) this.findViewById(R.id.play_view);
		surfaceView.setOnClickListener(this);
		// 调整预览框的大小
		ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
		int width = lp.width;
		int height = lp.height;
		switch (QditorActivity.screenSizeMode) {
		case 0:
			height = width * 3 / 4;
			break;
		case 1:
			height = width * 2 / 3;
			break;
		case 2:
			height = width * 9 / 16;
			break;
		default:
			break;
		}
		lp.height = height;
		surfaceView.setLayoutParams(lp);

		findViewById(R.id.btn_finish).setOnClickListener(this);
		findViewById(R.id.btnWeixin).setOnClickListener(this);
		findViewById(R.id.btnUpload).setOnClickListener(this);
		findViewById(R.id.start_preview).setOnClickListener(this);

		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);

		// Older platform versions need the push-buffer type for MediaPlayer to draw into this
		// surface.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		progressBar = (SeekBar) findViewById(R.id.video_seekbar);
		progressBar.setOnSeekBarChangeListener(this);
	}

	/**
	 * 分享到朋友圈
	 */
	private void shareToWeixin() {
		// Exits early with a toast when the package checked by isWeixinInstalled is absent.
		if (!isWeixinInstalled(context)) {
			Toast.makeText(context, R.string.weixin_not_install, Toast.LENGTH_SHORT).show();
			return;
		}
		// Playback and progress ticks are stopped before another app takes the foreground.
		pausePlayback();
		if (handler.hasMessages(2))
			handler.removeMessages(2);

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("video/*");
		PackageManager pManager = context.getPackageManager();
		// Lists every activity accepting ACTION_SEND of video and takes the first whose package
		// and class names both contain the checked package string. It sends the video path as
		// subject, text and a file Uri, limited to that package. If nothing matches, nothing is
		// started.
		List<ResolveInfo> appList = pManager.queryIntentActivities(intent, 0);
		if (!appList.isEmpty()) {
			for (ResolveInfo resInfo : appList) {
				final ActivityInfo activityInfo = resInfo.activityInfo;
				if (activityInfo.packageName.contains("com.tencent.mm") && activityInfo.name.contains("com.tencent.mm")) {
					Intent intent1 = new Intent(Intent.ACTION_SEND);
					intent1.setType("video/*");
					intent1.putExtra(Intent.EXTRA_SUBJECT, videoPath);
					intent1.putExtra(Intent.EXTRA_TEXT, videoPath);
					intent1.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(videoPath)));
					intent1.setPackage(activityInfo.packageName);
					context.startActivity(Intent.createChooser(intent1, "Select"));
					break;
				}
			}

		}
	}

	/**
	 * 上传
	 */
	private void uploadVideo() {
		pausePlayback();
		if (handler.hasMessages(2))
			handler.removeMessages(2);

		// The new dialog receives the same name, path and task, and this dialog is then cancelled.
		new UploadDialog(context, name, videoPath, task).show();
		cancel();
	}

	private void playVideo() {
		try {
			// The tick starts before playback. If player is still null, the handler sees that on
			// its first tick and does not repost.
			handler.sendEmptyMessage(2);
			if (player != null)
				player.start();
		} catch (Exception e) {
			e.printStackTrace();
			// If starting fails, the ticks stop and the start button comes back so the user can
			// retry.
			handler.removeMessages(2);
			findViewById(R.id.start_preview).setVisibility(View.VISIBLE);
		}
	}

	private void pausePlayback() {
		// The player can be null when the surface has not been created yet or was already
		// destroyed.
		if (player != null && player.isPlaying()) {
			player.pause();
		}
	}

	private void initHandler() {
		// initViews calls this first because later steps and the title layout need handler to
		// exist.
		handler = new VideoShareHandler(this);

		titleLayout = (DialogTitleLayout) findViewById(R.id.layout_title);
		titleLayout.setHandler(handler);
	}

	private void stopPlayback() {
		// Pending ticks are removed before the player is released so no tick reads a player being
		// torn down.
		if (handler.hasMessages(2)) {
			handler.removeMessages(2);
		}

		releasePlayer();
	}

	private void releasePlayer() {
		if (player != null) {
			player.stop();
			player.release();
			// Nulling the field makes releasePlayer safe to call twice and ends the handler's tick
			// chain.
			player = null;
		}
	}

	/**
	 * Needs a non-null player in idle state. surfaceCreated supplies a new player and
	 * VideoErrorListener supplies one after reset. Both listeners are re-attached on each call,
	 * and any exception is only printed.
	 */
	void preparePlayer() {
		try {
			player.setDataSource(context, Uri.parse(videoPath));
			player.setOnErrorListener(new VideoErrorListener(this));
			player.setOnCompletionListener(new VideoCompletionListener(this));
			player.prepare();
			player.seekTo(0);
			duration = player.getDuration();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 判断是否安装了微信
	 */
	public boolean isWeixinInstalled(Context context) {
		boolean result = false;
		try {
			// getPackageInfo throws NameNotFoundException when the package is not installed, which
			// leaves result false.
			context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
			result = true;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return result;
	}

	@Override
	public void onBackPressed() {
		// The player is stopped and released before the dialog closes.
		stopPlayback();
		super.onBackPressed();
		cancel();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_finish:// 完成
			stopPlayback();
			cancel();
			break;
		case R.id.btnWeixin:// 微信
			shareToWeixin();
			break;
		case R.id.btnUpload:// 上传
			uploadVideo();
			break;
		// Tapping the video pauses it, stops the ticks, and brings back the start button.
		case R.id.play_view:// 暂停
			pausePlayback();
			if (handler.hasMessages(2))
				handler.removeMessages(2);
			findViewById(R.id.start_preview).setVisibility(View.VISIBLE);
			break;
		case R.id.start_preview:// 开始
			// The start button is hidden before playback begins; playVideo shows it again if
			// starting fails.
			findViewById(R.id.start_preview).setVisibility(View.GONE);
			playVideo();
			break;
		default:
			break;
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only user drags seek. The handler's own setProgress calls arrive with fromUser false and
		// are ignored here.
		if (fromUser) {
			if (handler.hasMessages(2))
				handler.removeMessages(2);
			// Converts the percentage to milliseconds. For example, duration 90000 at progress 25
			// gives 22500, which displays as "00:22".
			int d = (int) (duration * progress / 100.0);
			player.seekTo(d);
			String totald = formatTime(duration, true);
			String currentd = formatTime(d, true);
			String s = String.format(context.getString(R.string.play_total_time), currentd, totald);
			totalTimeText.setText(s);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		findViewById(R.id.start_preview).setVisibility(View.GONE);
		// A drag pauses playback; releasing the drag only shows the start button and does not
		// resume.
		pausePlayback();
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		findViewById(R.id.start_preview).setVisibility(View.VISIBLE);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// A fresh player is built each time the surface appears, and it draws into this dialog's
		// holder.
		player = new MediaPlayer();
		player.setDisplay(surfaceHolder);
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);

		preparePlayer();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Once the surface is gone the player is released, so later play or seek calls find it
		// null.
		releasePlayer();
	}

}
