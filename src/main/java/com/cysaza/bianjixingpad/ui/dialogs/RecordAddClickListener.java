/*
 * Saves the current take as a WAV file in the Music folder of external storage and adds it to the
 * main activity's file list. It first stops playback and recording, releases the recorder, and
 * resets the shown time to 00:00:00. The name is the sz_record string, an underscore, and a
 * fourteen-digit local timestamp from year down to second.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.os.Environment;
import android.os.Message;
import android.view.View;

import com.cysaza.bianjixingpad.R;
import com.cysaza.bianjixingpad.ui.activities.QditorMainActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class RecordAddClickListener implements View.OnClickListener {

	final RecordDialog dialog;

	RecordAddClickListener(RecordDialog dialog) {
		this.dialog = dialog;
	}

	public void onClick(View v) {
		this.dialog.recorder.stopPlayback();
		this.dialog.recorder.stopRecording();
		this.dialog.recorder.release();
		this.dialog.recordMillis = 0L;
		this.dialog.updateTimeText(0L);
		String strFolder = Environment.getExternalStorageDirectory()+"/Music";
		
		Date date = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
		String strFileName = this.dialog.context.getResources().getString(R.string.sz_record)+"_"+dateFormat.format(date)+".wav";
		// Only when saveRecording succeeds is the file added, message 12 sent to the main
		// activity's handler, and the dialog closed; on failure the dialog stays open.
		if (this.dialog.recorder.saveRecording(strFolder, strFileName)) {
			QditorMainActivity.instance.addFile(strFolder+"/",strFileName);
			Message msg = QditorMainActivity.instance.handler.obtainMessage();
			msg.what = 12;
			QditorMainActivity.instance.handler.sendMessage(msg);
			this.dialog.cancel();
		}
	}
}
