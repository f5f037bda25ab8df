/*
 * Builds a non-cancelable recording dialog around one AudioRecorder working in
 * MediaFiles.workPath. Listeners and background runnables in this package share its
 * package-visible fields: recording, recordMillis, playbackMillis and handler. Start, stop,
 * confirm, restart, add and finish are each handled by a separate listener. Restart, confirm and
 * add stay disabled until a recording starts. Timers run on new threads and report elapsed time as
 * messages to handler, which is also given to the recorder.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.AudioManager;
import android.os.Handler;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysaza.bianjixingpad.R;
import com.cysaza.bianjixingpad.core.AudioRecorder;
import com.cysaza.bianjixingpad.core.BitmapUtils;
import com.cysaza.bianjixingpad.core.MediaFiles;
import com.cysaza.bianjixingpad.ui.views.DialogTitleLayout;
import com.cysaza.bianjixingpad.ui.views.MySeekBar;

public class RecordDialog extends BaseDialog {
	private DialogTitleLayout titleLayout;
	private ImageButton finishButton;
	Button confirmButton;
	Button restartButton;
	Button addButton;
	private ImageButton volumeDownButton;
	private ImageButton volumeUpButton;
	MySeekBar volumeSeekBar;
	private ImageButton startButton;
	private ImageButton stopButton;
	private TextView timeText;
	private ImageView volumeBarView;
	/**
	 * A RecordDialogHandler created in initTitleLayout and shared by the title bar, the recorder
	 * and both timer threads.
	 */
	Handler handler;
	AudioManager audioManager = null;
	AudioRecorder recorder = null;
	/**
	 * Set by the start listener and cleared by the stop, restart and confirm listeners;
	 * RecordTimeRunnable polls it from another thread.
	 */
	boolean recording = false;
	/**
	 * Elapsed recording time in ms, grown in 50 ms steps by RecordTimeRunnable and zeroed by
	 * restart and add; it is also the upper bound for playback counting.
	 */
	long recordMillis = 0L;
	long playbackMillis = 0L;
	Context context;

	public RecordDialog(Context context) {
		super(context);
		setContentView(R.layout.record_dlg);
		this.context = context;
		// Blocks back-key dismissal, so the dialog closes only through listeners that call
		// cancel().
		setCancelable(false);
		setupViews();
	}

	private void setupViews() {
		// Must run first: it creates handler, which the recorder receives below.
		initTitleLayout();
		initButtons();
		initVolumeControls();
		initVolumeBar();
		initTimeText();
		this.recorder = new AudioRecorder(MediaFiles.workPath, 	"");
		this.recorder.setHandler(this.handler);
		this.recorder.deleteTempFile();
	}

	/**
	 * Draws the level meter as up to 15 stacked segments filled from the bottom, with volume read
	 * on a 0 to 100 scale; for example, 40 gives 15*40/100 = 6 segments. No segments are drawn
	 * unless the dialog is recording or the recorder is playing.
	 */
	void updateVolumeBar(int volume) {
		Resources res = getContext().getResources();
		Bitmap segment = BitmapUtils.decodeResource(res, R.drawable.rec_volume_bar);
		int i = this.volumeBarView.getWidth();
		int j = this.volumeBarView.getHeight();
		// Segment height: in a 150 px view each segment is 10 px, and segment n is drawn at y =
		// 150 - 10*(n+1).
		int k = j / 15;
		int m;
		if (this.recording) {
			m = 15 * volume / 100;
		}
		else if ((this.recorder != null) && (this.recorder.isPlaying())) {
			m = 15 * volume / 100;
		}
		else {
			m = 0;
		}
		// A new bitmap each call, so a lower level does not leave earlier segments showing.
		Bitmap meter = BitmapUtils.createArgbBitmap(i, j,
				Bitmap.Config.ARGB_8888);
		if (m > 0) {
			Bitmap scaledSegment = BitmapUtils.scaleBitmap(segment, i, k, true);
			Canvas canvas = new Canvas(meter);
			for (int n = 0; n < m; n++) {
				canvas.drawBitmap(scaledSegment, 0.0F, j - k * (n + 1),	new Paint());
			}
			BitmapUtils.recycleBitmap(scaledSegment);
		}
		this.volumeBarView.setImageBitmap(meter);
	}

	/**
	 * Formats milliseconds as minutes:seconds:hundredths; for example, 83450 gives 01:23:45.
	 */
	void updateTimeText(long time) {
		long i = time / 60000L;
		long j = time % 60000L / 1000L;
		long k = time % 1000L / 10L;
		this.timeText.setText(String.format("%02d:%02d:%02d", new Object[] { Long.valueOf(i),   Long.valueOf(j), Long.valueOf(k) }));
	}

	private void initTimeText() {
		this.timeText = ((TextView) findViewById(R.id.txtrectime));
	}

	private void initVolumeBar() {
		this.volumeBarView = ((ImageView) findViewById(R.id.imgview_rec_volume_bar));
	}

	/**
	 * Seeds the seek bar from stream 3 (AudioManager.STREAM_MUSIC). Its max is the stream's
	 * maximum index and its progress the current index, so each bar unit is one volume step.
	 */
	private void initVolumeControls() {
		this.audioManager = ((AudioManager) this.context.getSystemService("audio"));
		int i = this.audioManager.getStreamVolume(3);
		int j = this.audioManager.getStreamMaxVolume(3);
		this.volumeSeekBar = ((MySeekBar) findViewById(R.id.sb_volume));
		this.volumeSeekBar.setDrawables(R.drawable.seekbar_selectedprogress, R.drawable.seekbar_selectedprogress_back, R.drawable.seekbar_small_thumb);
		this.volumeSeekBar.setMax(j);
		this.volumeSeekBar.setProgress(i);
		this.volumeSeekBar.setOnTouchListener(new VolumeSeekBarTouchListener(this));
	}

	private void initButtons() {
		this.finishButton = ((ImageButton) findViewById(R.id.btn_finish));
		this.finishButton.setOnClickListener(new RecordFinishClickListener(this));
		this.volumeDownButton = ((ImageButton) findViewById(R.id.btn_rec_minus));
		this.volumeDownButton.setOnClickListener(new VolumeDownClickListener(this));
		this.volumeUpButton = ((ImageButton) findViewById(R.id.btn_rec_plus));
		this.volumeUpButton.setOnClickListener(new VolumeUpClickListener(this));
		this.startButton = ((ImageButton) findViewById(R.id.btn_rec_start));
		this.startButton.setOnClickListener(new RecordStartClickListener(this));
		this.stopButton = ((ImageButton) findViewById(R.id.btn_rec_stop));
		this.stopButton.setOnClickListener(new RecordStopClickListener(this));
		this.confirmButton = ((Button) findViewById(R.id.btn_rec_confirm));
		this.confirmButton.setOnClickListener(new RecordConfirmClickListener(this));
		this.restartButton = ((Button) findViewById(R.id.btn_rec_restart));
		this.restartButton.setOnClickListener(new RecordRestartClickListener(this));
		this.addButton = ((Button) findViewById(R.id.btn_rec_add));
		this.addButton.setOnClickListener(new RecordAddClickListener(	this));
		// RecordStartClickListener enables these three buttons and RecordRestartClickListener
		// disables them again.
		this.restartButton.setEnabled(false);
		this.confirmButton.setEnabled(false);
		this.addButton.setEnabled(false);
	}

	private void initTitleLayout() {
		this.titleLayout = ((DialogTitleLayout) findViewById(R.id.layout_title));
		this.handler = new RecordDialogHandler(this);
		this.titleLayout.setHandler(this.handler);
	}

	/**
	 * Each call starts a new thread, and RecordTimeRunnable loops until recording becomes false.
	 */
	final void startRecordTimer() {
		new Thread(new RecordTimeRunnable(this)).start();
	}

	final void startPlaybackTimer() {
		new Thread(new PlaybackTimeRunnable(this)).start();
	}

	private void releaseRecorder() {
		this.recorder = null;
	}

	/**
	 * After this, recorder is null, so listeners that use it must not run; releaseRecorder only
	 * clears the field and does not call release().
	 */
	protected void onStop() {
		super.onStop();
		releaseRecorder();
	}
}
