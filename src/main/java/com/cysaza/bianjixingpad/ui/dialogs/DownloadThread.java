/*
 * Downloads the package at a URL into upgrade.apk under the media root and reports the running
 * byte count to the dialog after each chunk. It then records the path and opens the system
 * installer for the file. Before downloading, it deletes the package path that UpgradeManager
 * recorded. The dialog's cancelled flag is checked after each read; when it is set, the loop
 * stops, the partial file is deleted and the dialog is left for the cancel listener to close. Any
 * exception posts message 36 to the dialog's handler and ends the thread.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.content.Intent;
import android.net.Uri;
import android.os.Message;

import com.cysaza.bianjixingpad.QditorActivity;
import com.cysaza.bianjixingpad.core.MediaFiles;
import com.cysaza.bianjixingpad.upgrade.UpgradeManager;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

class DownloadThread extends Thread {
	final ApkDownloadDialog2 dialog;
	private final String url;
	
	DownloadThread(ApkDownloadDialog2 dialog, String url) {
		super();
		this.dialog = dialog;
		this.url = url;
	}
	
	@Override
	public void run() {
		
		// Remove the previously downloaded package
		String oldPath = UpgradeManager.getApkPath(dialog.context);
		File file1 = null;
		if(!oldPath.isEmpty()){
			file1 = new File(oldPath);
		}
		if(file1 != null && file1.exists()){
			file1.delete();
		}
		
		String path;	
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			URLConnection connection = new URL(url).openConnection();
			is = connection.getInputStream();
			// Each call reads up to 1 << 20 = 1,048,576 bytes.
			byte[] data = new byte[1 << 20];
			
			path = MediaFiles.rootPath + "upgrade.apk";
			
			File file = new File(path);
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
			fos = new FileOutputStream(file);
			int offset = 0;
			while (true) {
				int read = is.read(data, 0, 1 << 20);
				if (read == -1) {
					break;
				}
				
				// Checked after the read, so the chunk read at the moment of cancelling is dropped
				// without being written.
				if(dialog.cancelled){
					break;
				}
				
				offset += read;
				
				fos.write(data, 0, read);
				dialog.updateProgress(offset);
				sleep(1);
			}
			is.close();
			fos.flush();
			fos.close();
		} catch (Exception e) {
			Message msg = dialog.handler.obtainMessage();
			msg.what = 36;
			dialog.handler.sendMessage(msg);
			// Returning here is also what lets the compiler treat path, which is assigned only
			// inside the try, as definitely assigned below.
			return;
		} finally {
			closeQuietly(is);
			closeQuietly(fos);
		}
		
		// Runs for a cancelled download too, before that file is deleted.
		UpgradeManager.saveApkPath(dialog.context, path);
		
		File file = new File(path);
		if(!dialog.cancelled){
			if (file.exists()) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive" );
				QditorActivity.appContext.startActivity(intent);
			}
			dialog.cancel();
		}
		else{
			if(file.exists())
				file.delete();			
		}

		dialog.cancelled = false;
	}
	
	private static void closeQuietly(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (IOException ignored) {
		}
	}
}
