/*
 * Shows a progress dialog for downloading an installer package, which the back key cannot dismiss,
 * and drives it from a background thread. startDownload sets the bar's maximum and starts a
 * DownloadThread, which calls updateProgress after each chunk. updateProgress posts message 7 to
 * the DownloadProgressHandler, so the bar and texts change on the handler's thread. The cancel
 * button sets cancelled, which the thread checks between reads, and finishOnCancel decides whether
 * the activity closes too.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cysaza.bianjixingpad.R;
import com.cysaza.bianjixingpad.ui.views.DialogTitleLayout;

public class ApkDownloadDialog2 extends BaseDialog {
	private ImageButton cancelButton;
	
	private DialogTitleLayout titleLayout; 
	
	Handler handler; 
	
	ProgressBar progressBar;
	TextView percentText;
	TextView sizeText;
	Context context;
	Thread downloadThread;
	/**
	 * Read by the cancel listener and the error-confirm callback; when true, closing the download
	 * also finishes the main activity.
	 */
	boolean finishOnCancel;
	
	public boolean cancelled;
	
	public ApkDownloadDialog2(Context context) {
		super(context);
		
		this.context = context;
		this.finishOnCancel = false;
		
		initView();
	}
	
	public void setFinishOnCancel(boolean b) {
		finishOnCancel = b;
	}
	private void initView(){
		// Must run before setContentView, because Android rejects window features requested after
		// the content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.apk_download_progress_dlg);
		this.setCancelable(false);
		
		initCancelButton();
		initTitle();
		initProgressBar();
		initProgressTexts();
	}
	private void initProgressTexts() {
		percentText = (TextView)findViewById(R.id.text_progress);
		sizeText = (TextView)findViewById(R.id.text_download_size);
	}
	
	private void initCancelButton(){
		cancelButton	= (ImageButton)findViewById(R.id.btn_complete);
		cancelButton.setOnClickListener(new DownloadCancelClickListener(this));
	}
	
	private void initTitle(){
		titleLayout = (DialogTitleLayout)findViewById(R.id.layout_title);
		handler = new DownloadProgressHandler(this); 
		titleLayout.setHandler(handler); 
	}
	
	private void initProgressBar() {
		progressBar	= (ProgressBar)findViewById(R.id.progressSaving);
	}
	
	public void updateProgress(int progress) {
		Message msg = handler.obtainMessage();
		msg.what = 7;
		msg.arg1 = progress;
		handler.sendMessage(msg);
	}
	public void startDownload(String url, int contentLen) {
		// Cleared before the thread starts so that a cancel left over from an earlier run does not
		// stop the new download at its first read.
		cancelled = false;
		// The handler divides the byte count by this maximum, so contentLen is the expected total
		// size in bytes.
		progressBar.setMax(contentLen);
		downloadThread = new DownloadThread(this, url);
		downloadThread.start();
	}
}
