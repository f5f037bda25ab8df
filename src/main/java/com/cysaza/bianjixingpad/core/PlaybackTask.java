/*
 * Plays the recorder's unsaved temp PCM file through an AudioTrack as 44.1 kHz 16-bit mono, on the
 * thread started by AudioRecorder.startPlayback. The recorder's playing flag is shared: this task
 * sets it, stopPlayback clears it to end the loop, and the task clears it again when done. Each
 * chunk played also goes to processBuffer, so the handler gets level updates during playback as
 * well.
 */
package com.cysaza.bianjixingpad.core;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

class PlaybackTask implements Runnable {

	final AudioRecorder recorder;
	
	PlaybackTask(AudioRecorder recorder) {
		this.recorder = recorder;
	}
	
	@Override
    public void run(){
		String filePath = recorder.folderPath + recorder.tempFileName; //录音临时文件
		File file = new File(recorder.folderPath + recorder.tempFileName); //创建临时文件对象
		
		// Returns when no temp file exists or another playback has already set playing.
		if (filePath == null || !file.exists() || recorder.playing) {
			return;
		}
        
        recorder.playing = true;

        int bufferPlayer = AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
        
        AudioTrack audioTrack;
        
        try {
        	audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_CONFIGURATION_MONO, 
        			AudioFormat.ENCODING_PCM_16BIT, bufferPlayer, AudioTrack.MODE_STREAM);
        }
        catch (IllegalArgumentException e)
        {
        	Log.d("Recorder","audio track is not initialised ");
            // playing is cleared on each early exit so that a later startPlayback can run.
            recorder.playing = false;
        	return;
        }

        File voiceFile = new File(filePath);
        byte[] buffer = new byte[5292];

		FileInputStream fis;
		try {
			fis = new FileInputStream(voiceFile);
		}
		catch (FileNotFoundException e1) {
            audioTrack.release();
            recorder.playing = false;
			return;
		}
		
        int res = 1;
        // The length is read once, so bytes appended after playback starts are not played.
        int voiceSize = (int)voiceFile.length();
		int readBufferSize = 0;
		
		audioTrack.play(); //开始播放
		
        while (readBufferSize < voiceSize 
        		&& recorder.playing) {
			try {
				res = fis.read(buffer, 0, buffer.length);
			}
			catch (IOException e) {
				Log.d("Recorder","Play temp file read exception");
				break;
			}
			
			if (res == -1 
					|| !recorder.playing)
				break;

			// 把数据写入播放器
			audioTrack.write(buffer, 0, res);
			
			// playing is checked after both the read and the write so that stopPlayback ends
			// playback within one chunk.
			if (!recorder.playing)
				break;

			recorder.processBuffer(buffer);
			
			readBufferSize += res;
		}
		if (fis != null) {
			try {
				fis.close();
			}
			catch (IOException e) {
			}
		}
		
        recorder.playing = false;
		audioTrack.stop();
		audioTrack.release();
	}
}
