/*
 * Runs a video export and shows its progress in a dialog. configure stores the title, output path
 * and size, then calls startExport at once. startExport rounds the size, writes the output
 * settings and fixed video and audio formats into the player's movie document, and starts the
 * player's export. updateProgress and notifyFinished post messages to the handler, so the bar and
 * the dialog are changed on the handler's thread rather than the caller's. The failure path, the
 * finish message and the complete button all call resetPlayer to go back to preview-size playback.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.cysaza.bianjixingpad.QditorActivity;
import com.cysaza.bianjixingpad.QditorApplication;
import com.cysaza.bianjixingpad.R;
import com.cysaza.bianjixingpad.core.EditorUtil;
import com.cysaza.bianjixingpad.core.MediaConfig;
import com.cysaza.bianjixingpad.core.bmp.BmpDocument;
import com.cysaza.bianjixingpad.core.bmp.BmpInfoHeader;
import com.cysaza.bianjixingpad.core.bmp.ColorProfile;
import com.cysaza.bianjixingpad.core.bmp.HeaderBlock;
import com.cysaza.bianjixingpad.player.CPlayer;
import com.cysaza.bianjixingpad.ui.activities.QditorMainActivity;
import com.cysaza.bianjixingpad.ui.views.DialogTitleLayout;

public class SaveProgressDialog extends BaseDialog {

	ProgressBar progressBar;
	Context context;
	/**
	 * Total length read in startExport; the handler divides raw progress by this value to get a
	 * percentage.
	 */
	int maxProgress = 0;
	private DialogTitleLayout titleLayout;
	private ImageButton finishButton;
	private Handler handler;
	private String title = "";
	private int width = 0;
	private int height = 0;
	String outputPath = "";
	ExportCallback callback = null;
	/**
	 * When true, a successful finish sends message code 28 to the hosting activity's handler.
	 */
	public boolean openWhenDone = false;

	public SaveProgressDialog(Context context, ExportCallback callback) {
		super(context);
		this.context = context;
		this.callback = callback;
		this.openWhenDone = false;
		initLayout();
	}

	private void initLayout() {
		// The no-title feature must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.save_progress_dlg);
		initButtons();
		initTitle();
		initProgress();
	}

	private void initButtons() {
		finishButton = (ImageButton) findViewById(R.id.btn_complete);
		finishButton.setOnClickListener(new SaveProgressCompleteListener(this));
	}

	private void initTitle() {
		titleLayout = (DialogTitleLayout) findViewById(R.id.layout_title);
		handler = new SaveProgressHandler(this);
		titleLayout.setHandler(handler);
	}

	private void initProgress() {
		progressBar = (ProgressBar) findViewById(R.id.progressSaving);
	}

	/**
	 * Reads width, height, title and outputPath from the fields, so they must be set first;
	 * configure does this.
	 */
	public void startExport() {
		BmpDocument document = QditorApplication.player.getMovieDoc();

		ColorProfile videoFormat = document.video.format;
		HeaderBlock audioFormat = document.audio.format;

		// Round the output size down to a multiple of 32
		this.width = (this.width >> 5 << 5);
		// Below 1280 wide, the given height is ignored and the height is taken from the preview
		// aspect ratio. For example, with a 640x360 preview and width 854, the width becomes 832
		// and the height 360*832/640 = 468, which rounds down to 448.
		if (this.width < 1280)
			this.height = (MediaConfig.previewHeight * this.width
					/ MediaConfig.previewWidth >> 5 << 5);

		else {
			// At 1280 or wider the given height is kept and only rounded down, so 720 stays 720
			// and 1080 becomes 1056.
			this.height = (this.height >> 5 << 5);
		}
		// The player is stopped before its output size is changed.
		QditorApplication.player.stop();
		QditorApplication.player.setupOutputSize(this.width, this.height);

		document.title = this.title;
		document.outputPath = this.outputPath;

		document.video.format.header.width = this.width;
		document.video.format.header.height = this.height;

		// The header size comes from BmpInfoHeader; the format is fixed at 32 bits per pixel with
		// one plane.
		videoFormat.header.size = BmpInfoHeader.getHeaderSize();
		videoFormat.header.bitCount = 32;
		videoFormat.header.planes = 1;

		videoFormat.header.width = EditorUtil.designWidth;

		videoFormat.header.height = EditorUtil.designHeight;

		// Image size is the bytes in one frame: width*height*32 bits shifted right by 3, which is
		// 4 bytes per pixel. A 1280x720 design size would give 3,686,400.
		videoFormat.header.imageSize = (videoFormat.header.width * videoFormat.header.height
				* videoFormat.header.bitCount >> 3);

		videoFormat.sourceRect.width = EditorUtil.designWidth;
		videoFormat.targetRect.width = EditorUtil.designWidth;

		videoFormat.sourceRect.height = EditorUtil.designHeight;
		videoFormat.targetRect.height = EditorUtil.designHeight;

		// 16-bit stereo at 44.1 kHz
		audioFormat.extraSize = 0;
		audioFormat.bitsPerSample = 16;
		audioFormat.channels = 2;

		audioFormat.sampleRate = 44100;
		// blockAlign is the bytes per sample frame, 16*2/8 = 4, so byteRate is 44100*4 = 176400.
		audioFormat.blockAlign = ((short) (audioFormat.bitsPerSample
				* audioFormat.channels / 8));
		audioFormat.byteRate = (audioFormat.sampleRate * audioFormat.blockAlign);

		// The same total is passed to the main activity as its progress maximum.
		this.maxProgress = ((int) QditorApplication.cacheManager.getTotalLength());
		QditorApplication.player.setSaveDialog(this);
		CPlayer.resetNative();

		// The main activity is notified only when an instance exists.
		if (QditorMainActivity.instance != null) {
			QditorMainActivity.instance.onExportStart(this.maxProgress);
		}

		// A negative result means the export did not start. The setup is then undone the same way
		// the complete button does it: restore playback, cancel, and report onExportCancel.
		if (QditorApplication.player.startExport(QditorApplication.cacheManager,
				document) < 0) {
			resetPlayer();
			cancel();

			if (this.callback != null)
				this.callback.onExportCancel();

		}

	}

	/**
	 * Posts message code 7 instead of touching the bar directly; arg1 carries the raw progress,
	 * and the handler turns it into a percentage.
	 */
	public void updateProgress(int progress) {
		Message message = handler.obtainMessage();
		message.what = 7;
		message.arg1 = progress;
		handler.sendMessage(message);
	}

	/**
	 * Starts the export at once, so call it only when the export should begin.
	 */
	public void configure(String title, String outputPath, int width, int height) {
		this.title = title;
		this.outputPath = outputPath;
		this.width = width;
		this.height = height;
		startExport();
	}

	/**
	 * Posts message code 10, with arg1 set to 1 on success and 0 on failure.
	 */
	public void notifyFinished(boolean isSucceed) {
		Message message = handler.obtainMessage();
		message.what = 10;
		message.arg1 = (isSucceed ? 1 : 0);
		this.handler.sendMessage(message);
	}

	/**
	 * Goes back to preview size and restarts playback at the current play time.
	 */
	public void resetPlayer() {
		QditorApplication.player.stop();
		QditorApplication.player.setupOutputSize(MediaConfig.previewWidth,
				MediaConfig.previewHeight);
		QditorApplication.player.startPlayback(QditorApplication.cacheManager);
		// The seek and the update are spaced by short sleeps on the calling thread. Any exception,
		// including an interruption, is swallowed, so the window flags below are still cleared.
		try {
			QditorApplication.player.seekTo((int) QditorApplication.player.getPlayTime());
			Thread.sleep(100L);
			QditorApplication.player.requestUpdate();
			Thread.sleep(100L);
		} catch (Exception e) {
		}
		// Drop the keep-screen-on and lock-screen window flags
		((Activity) QditorActivity.appContext).getWindow().clearFlags(6815872);
	}
}
