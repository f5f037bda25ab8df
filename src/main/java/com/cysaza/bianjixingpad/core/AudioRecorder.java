/*
 * Records 16-bit mono PCM from the microphone at 44.1 kHz into a temp file in folderPath, and on
 * save wraps that data in a 44-byte WAV header. run blocks its thread, reading buffers until
 * stopRecording clears recording. Each buffer also passes through processBuffer, which posts a
 * 0-100 level to the handler. saveRecording copies the temp data after the header and then deletes
 * the temp file. PlaybackTask, started by startPlayback, plays the same temp file and shares the
 * playing flag with stopPlayback.
 */
package com.cysaza.bianjixingpad.core;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 录音类。
 * 功能：录音，保存为wav文件。
 * 实现方法：首先将pcm数据写入临时文件，停止录音后，将数据复制到wav文件中，生成wav文件的时候写入头数据。
 *
 */

//STEP 1 Constructor
//STEP 2 run (in background)
//STEP 3 stopRecording 
//STEP 4 save
//STEP 5 release

public class AudioRecorder implements Runnable {
	
	/**
	 * Shared with PlaybackTask, which builds the same folderPath + tempFileName path to play the
	 * unsaved recording.
	 */
	public final String tempFileName = "recordtemp.bak";
	
	/**
	 * Reused for the temp file while recording and for the WAV file while saving.
	 */
	private BufferedOutputStream tempOutputStream;			//输出流
	private BufferedInputStream tempInputStream;			//输入流
	
	/**
	 * True makes each recording session append to the existing temp file, so several takes join
	 * into one saved file until the temp file is deleted.
	 */
	public boolean appendMode = true;
	public String folderPath;	//存放录音临时文件和保存录音文件的目录
	
	private AudioRecord audioRecord;	//录音类
	
	private final int channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO; // 单声道
	private final int audioEncoding = AudioFormat.ENCODING_PCM_16BIT; // 格式
	private final int audioSource = MediaRecorder.AudioSource.MIC;
	
	private final int headerSize = 44;		//设置wav文件头的大小
	private final int bitsPerSample = 16;	//16位
	private final int sampleRate = 44100;   //44.1k
    /**
     * Minimum size AudioRecord reports for these settings; the same size is used for each read and
     * for the copy buffer in saveRecording.
     */
    private final int bufferSize;           //缓冲区大小

    /**
     * Set by run and cleared by stopRecording, which is called from another thread while run
     * loops.
     */
    private boolean recording;
    /**
     * Package-private so PlaybackTask can set and clear it; stopPlayback clearing it ends the
     * playback loop.
     */
    boolean playing;
    /**
     * Set from the temp file size in saveRecording just before buildWavHeader reads it.
     */
    private int dataLength = 0;	//数据长度
    
    private Handler handler = null;
	
	public AudioRecorder(String outputFolder, String extension) {
		folderPath = outputFolder;
		// Adds a trailing slash so that folderPath + tempFileName forms a path.
		if (folderPath != null && !folderPath.endsWith("/")) {
			folderPath += "/";
		}
		
		bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioEncoding);
        
        recording = false;
        playing = false;
        audioRecord = new AudioRecord(audioSource, sampleRate, channelConfig, audioEncoding, bufferSize);
	}
	
	
	// 计算峰值电平并通知 handler，返回复制声道后的数据
	byte[] processBuffer(byte[] tempBuffer) {
		short maxDbR = 0,maxDbL = 0;
		short left = 0,  right = 0;
		byte[] tempBufferR = new byte[tempBuffer.length];

		// The buffer is read as two halves of len bytes: samples at i come from the first half,
		// and samples at len + i come from the second.
		int len = tempBuffer.length / 2 ;
		// i + 1 stays below len, so a buffer whose half length is odd ends inside both halves.
		for (int i = 0; i < len - 1; i += 2) {
			
			// Little-endian 16-bit sample: the low byte is masked to 0..255 and the high byte
			// keeps its sign, so bytes 0x10, 0xFF give 16 - 256 = -240.
			int leftSample = (tempBuffer[i] & 0xff) + (tempBuffer[i+1] << 8);	
			// Boosted tenfold, then clamped: -240 becomes -2400, while 4000 becomes 40000 and
			// clamps to 32767.
			leftSample *= 10;	
			if (leftSample < -32767) 
		        leftSample = -32767;	
		    	if (leftSample > 32767) 
		    		leftSample = 32767;

			left = (short) leftSample;


			int rightSample = (tempBuffer[len + i] & 0xff) + (tempBuffer[len + i +1] << 8);	
			rightSample *= 10;	
			if (rightSample < -32767) 	
				rightSample = -32767;
			if (rightSample > 32767) 
				rightSample = 32767;
			right = (short) rightSample;
			
			// Clamping to -32767 rather than -32768 keeps this negation inside the short range.
			if (left < 0)	
				left = (short) -left;
			if (right < 0)	
				right = (short) -right;
			
			if (left > maxDbL)
				maxDbL = left;
			if (right > maxDbR)
				maxDbR = right;
			
				// Each first-half sample is written twice in a row, four output bytes per two
				// input bytes, so the copy doubles the first half across the whole array.
				tempBufferR[2*i] = tempBuffer[i];
				tempBufferR[2*i+1] = tempBuffer[i+1];
				
				tempBufferR[2*i+2] = tempBuffer[i];
				tempBufferR[2*i+3] = tempBuffer[i+1];
		}
		
		// The larger peak is scaled to 0..100; a peak of 16384 gives 16384 * 100 / 32767 = 50.
		int maxhd = maxDbR <= maxDbL ? maxDbL : maxDbR;
		int maxDb = maxhd  * 100 /32767 ;
		
		// No level message is sent until setHandler supplies a handler.
		if (handler != null) {
			Message msg = handler.obtainMessage();
			msg.what = 7;
			msg.arg1 = (short) maxDb;
			handler.sendMessage(msg);
		}

		return tempBufferR;
	}
    /***
     * 将音频信息写入文件
     */
    private void writeToTempFile() {
        byte[] tempBuffer = new byte[bufferSize];
        File tempFile = new File(folderPath + tempFileName);
		try {
			tempOutputStream = new BufferedOutputStream(new FileOutputStream(tempFile, appendMode));
		} catch (FileNotFoundException e) {
		}
        // Returns without reading when no output stream is available.
        if(null == tempOutputStream){
            return;
        }
		try {
			// Loops until stopRecording clears recording from another thread; the stream is
			// flushed and closed only after the loop ends.
			while (recording) {
				int bufferRead = audioRecord.read(tempBuffer, 0, bufferSize);//从音频硬件读数据
				if(AudioRecord.ERROR_INVALID_OPERATION != bufferRead){
					// The returned copy is not written; the file gets tempBuffer exactly as read,
					// and this call only posts the level.
					processBuffer(tempBuffer);
					tempOutputStream.write(tempBuffer);//如果不是error，且缓冲区正常，则写入音频数据到文件中
				}
			}
			tempOutputStream.flush();
			tempOutputStream.close();		
		} catch (IOException e) {
		}

    }
    
    /***
     * 将wav的头文件信息写入wav文件字节数组
     */
    private byte[] buildWavHeader() {
        byte[] header = new byte[headerSize];
        // dataLength must already hold the PCM byte count, which saveRecording sets from the temp
        // file length.
        long totalAudioLen = dataLength;
        // The RIFF size counts the 36 header bytes after the first 8, plus the data; one second of
        // audio (88200 bytes) gives 88236, written at bytes 4-7 as AC 58 01 00.
        long totalDataLen = totalAudioLen + 36;
        // 16 * 44100 / 8 = 88200 bytes per second, written little-endian at bytes 28-31 as 88 58
        // 01 00.
        long byteRate = bitsPerSample * sampleRate / 8;

        //0-43,共44个字节

        // RIFF chunk descriptor 0-11
        header[0] = 'R';
        header[1] = 'I';
        header[2] = 'F';
        header[3] = 'F';

        header[4] = (byte) (totalDataLen  & 0xff);		//数据大小
        header[5] = (byte) ((totalDataLen >> 8) & 0xff);
        header[6] = (byte) ((totalDataLen >> 16) & 0xff);
        header[7] = (byte) ((totalDataLen >> 24) & 0xff);
        header[8] = 'W';
        header[9] = 'A';
        header[10] = 'V';
        header[11] = 'E';

        // fmt chunk 12-15|16-19
        header[12] = 'f';
        header[13] = 'm';
        header[14] = 't';
        header[15] = ' ';
        header[16] = 16;//4 bytes: size of 'fmt ' chunk	//格式块长度
        header[17] = 0;
        header[18] = 0;
        header[19] = 0;
        header[20] = 1;// format = 1				//格式类型（1-线性pcm）
        header[21] = 0;
        header[22] = 1;// 2 bytes:  1(mono) or 2(stereo)	//通道
        header[23] = 0;
        // 44100 is 0xAC44, so bytes 24-25 hold 44 AC and the two high bytes are zero.
        header[24] = (byte) (44100 & 0xff);				//采样率（每秒样本数）
        header[25] = (byte) ((44100 >> 8) & 0xff);
        header[26] = (byte) (0& 0xff);
        header[27] = (byte) ((0 >> 8) & 0xff);
        header[28] = (byte) (byteRate & 0xff);			//波形音频的数据传送速率（每秒平均字节数）
        header[29] = (byte) ((byteRate >> 8) & 0xff);
        header[30] = (byte) ((byteRate >> 16) & 0xff);
        header[31] = (byte) ((byteRate >> 24) & 0xff);
        // A block align of 2 bytes matches one 16-bit mono sample.
        header[32] = (byte) (bitsPerSample / 8);// block align	//数据块对齐单位（每个采样需要的字节数）
        header[33] = 0;
        header[34] = bitsPerSample;	// bits per sample
        header[35] = 0;

        //data chunk
        header[36] = 'd';
        header[37] = 'a';
        header[38] = 't';
        header[39] = 'a';
        header[40] = (byte) (dataLength & 0xff);		//数据大小
        header[41] = (byte) ((dataLength >> 8) & 0xff);
        header[42] = (byte) ((dataLength >> 16) & 0xff);
        header[43] = (byte) ((dataLength >> 24) & 0xff);

        return header;
    }
    
    public void stopRecording() { //主要是用于录音方
        if (null != audioRecord && recording) {
        	// recording is cleared before stop so the loop in writeToTempFile exits after its
        	// current read; a second call does nothing.
        	recording = false;
            audioRecord.stop();
        }
    }
    
    public void setHandler(Handler handler) {
    	this.handler = handler; 	
    }
    
    /**
     * Writes the 44-byte header, copies the raw PCM and deletes the temp file. Returns false, and
     * keeps the temp file, when no temp file exists or copying fails.
     */
    public boolean saveRecording(String directoryPath, String filename) {
    	// mkdir makes only the last directory level, so the parent of directoryPath must exist.
    	File dirFile = new File(directoryPath);
		if (!dirFile.exists()) {
			dirFile.mkdir();
		}
        File finalFile = new File(directoryPath + "/" + filename); //保存为wav文件的路径

        File tempFile = new File(folderPath + tempFileName); //创建临时文件对象
        if (!tempFile.exists()) {
            return false;
        }

        byte[] tempBuffer = new byte[bufferSize];
        try {
            // The header stores a 32-bit size, so the file length is cast to int.
            dataLength = (int)tempFile.length();
            tempInputStream = new BufferedInputStream(new FileInputStream(tempFile));
            tempOutputStream = new BufferedOutputStream(new FileOutputStream(finalFile)); //保存为wav文件
            byte[] header = buildWavHeader();						//先写头部
            tempOutputStream.write(header);
            int read;
			while ((read = tempInputStream.read(tempBuffer)) != -1) {	//循环读取临时文件
				tempOutputStream.write(tempBuffer, 0, read);				//循环写入文件
			}
			tempOutputStream.flush();
			tempInputStream.close(); 
	        tempOutputStream.close(); 
        } catch (IOException e) {
        	return false;
        }
        
        // Reached only when every copy step succeeded, so a failed save keeps the temp data for
        // another attempt.
        deleteTempFile();
        
        return true;
    }
    
    /***
     * 这里将数据写入文件，但是并不能播放，因为AudioRecord获得的音频
     * 是原始的裸音频，如果需要播放就必须加入一些格式或者编码的头信息。
     */
	@Override
	public void run() {
		// The device starts before the flag is set and the loop begins; writeToTempFile then
		// blocks this thread until stopRecording.
		audioRecord.startRecording();//开始录音
        recording = true;
        writeToTempFile();//将录音数据写入到临时文件
	}
	
	public void release() {
		if (audioRecord != null) {
			// Set to null afterwards, so later stopRecording and release calls do nothing.
			audioRecord.release();
			audioRecord = null;
		}
	}

    public boolean isPlaying() {
	    return playing;
    }
    
    public void deleteTempFile() {
        File file = new File(folderPath + tempFileName);
        // Deleting the temp file makes the next recording start a fresh file despite appendMode.
        if (file.exists()) {
        	file.delete();
        }
    }

	public void startPlayback() {
        // Each call starts a new thread; PlaybackTask returns at once if playing is already true.
        Thread playThread = new Thread(new PlaybackTask(this));
        playThread.start();
 	}
	
	public void stopPlayback() {
	    // Clearing playing makes PlaybackTask leave its loop after the current chunk; the 100 ms
	    // sleep gives it time to do so before this returns.
	    playing = false;
	    try {
		    Thread.sleep(100);
	    }
	    catch (Exception e) {
	    }
	}

}
