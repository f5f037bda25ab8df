/*
 * Answers the capture choice dialog by handing a photo or video capture to the first camera app
 * that matches the intent. When external storage is available, it names a file after the current
 * time under the DCIM Camera folder and registers it with the media store. It passes that URI as
 * the output target and stores the path and URI on the main activity; without storage both fields
 * are cleared. Results return to the activity with request code 1 for photos and 2 for videos.
 */
package com.cysaza.bianjixingpad.ui.activities;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;

import com.cysaza.bianjixingpad.ui.dialogs.CameraCaptureListener;
import com.cysaza.bianjixingpad.ui.dialogs.CaptureChoiceDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class CaptureChoiceCallback implements CameraCaptureListener {

	/**
	 * The menu listener that opened the dialog; the main activity is reached through its activity
	 * field.
	 */
	final CaptureMenuClickListener activity;

	CaptureChoiceCallback(CaptureMenuClickListener act) {
		this.activity = act;
	}

	@Override
	public void onPhotoSelected(CaptureChoiceDialog dialog) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		List<ResolveInfo> appList = activity.activity.getPackageManager()
				.queryIntentActivities(intent,
						PackageManager.MATCH_DEFAULT_ONLY);
		// Returns early when no camera app matches. Pinning the intent to the first match avoids a
		// chooser.
		if (appList.isEmpty()) {
			return;
		}
		ResolveInfo ri = appList.get(0);
		intent.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
		if (activity.activity.isStorageAvailable()) {
			String path = Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
					+ "/Camera/";
			// Locale.US keeps the digits ASCII on any device locale; two captures within the same
			// second get the same name.
			String nameTime = new SimpleDateFormat("yyyyMMdd_HHmmss",
					Locale.US).format(new Date());
			activity.activity.capturePath = path + nameTime + ".jpg";
			String captureName = nameTime + ".jpg";
			ContentValues values = new ContentValues();
			values.put(Media.TITLE, captureName);
			values.put(Media.DATA, activity.activity.capturePath);
			// Inserting the media row first yields the URI that is handed to the camera as
			// EXTRA_OUTPUT, so the capture is written to that entry.
			activity.activity.captureUri = activity.activity
					.getContentResolver().insert(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							values);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, activity.activity.captureUri);
		} else {
			// Clearing both fields stops an earlier capture's path and URI from being taken as
			// this one's.
			activity.activity.captureUri = null;
			activity.activity.capturePath = null;
		}
		activity.activity.startActivityForResult(intent, 1);
	}

	@Override
	public void onVideoSelected(CaptureChoiceDialog dialog) {
		// Takes the same steps as the photo path, with the video action, an .mp4 name, the video
		// table and request code 2.
		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		List<ResolveInfo> appList = activity.activity.getPackageManager()
				.queryIntentActivities(intent,
						PackageManager.MATCH_DEFAULT_ONLY);
		if (appList.isEmpty()) {
			return;
		}
		ResolveInfo ri = appList.get(0);
		intent.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
		if (activity.activity.isStorageAvailable()) {
			String path = Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
					+ "/Camera/";
			// 以当前时间作为文件名
			String nameTime = new SimpleDateFormat("yyyyMMdd_HHmmss",
					Locale.US).format(new Date());
			activity.activity.capturePath = path + nameTime + ".mp4";
			String captureName = nameTime + ".mp4";
			ContentValues values = new ContentValues();
			values.put(Media.TITLE, captureName);
			values.put(Media.DATA, activity.activity.capturePath);
			activity.activity.captureUri = activity.activity
					.getContentResolver()
					.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
							values);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, activity.activity.captureUri);
		} else {
			activity.activity.captureUri = null;
			activity.activity.capturePath = null;
		}
		activity.activity.startActivityForResult(intent, 2);
	}
}
