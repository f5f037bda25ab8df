/*
 * Static helpers for effect resources. They queue a package download with the system
 * DownloadManager, fetch GIF and picture previews over HttpURLConnection into the media folders,
 * and read a queued download's progress. enqueueDownload stores the DownloadManager that
 * queryDownloadStatus later reads, so a query must follow an enqueue. File names built from server
 * data are checked with isInsideFolder before anything is written.
 */
package com.cysaza.bianjixingpad.effects;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.cysaza.bianjixingpad.core.MediaFiles;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class EfsDownloader {

	/**
	 * This is replaced on each enqueueDownload. Before the first one it is null, so
	 * queryDownloadStatus throws inside its try and marks the progress failed.
	 */
	public static DownloadManager downloadManager;

	/**
	 * Sends a HEAD request and returns the Content-Length, which is -1 when the header is absent.
	 * The 5 MB default (5 * 1024 * 1024) is returned only when the request throws.
	 */
	public static int getRemoteFileSize(String urlStr) {
		int iFileSize = 5 * 1024 * 1024;
		try {
			URL url = new URL(urlStr);

			HttpURLConnection conn = (HttpURLConnection) url.openConnection();

			// 设置http连接属性

			conn.setRequestMethod("HEAD"); // 设置请求方法

			conn.getInputStream();

			iFileSize = conn.getContentLength();
		} catch (Exception e) {

		}
		return iFileSize;
	}

	@SuppressLint("NewApi")
	public static synchronized long enqueueDownload(Context context, String url, String folderPath, String fileName) {

		if (!url.startsWith("http://") && !url.startsWith("https://")) {
			url = "http://" + url;

		}

		downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		Uri uri = Uri.parse(url);
		DownloadManager.Request request = new DownloadManager.Request(uri);

		// Both Wi-Fi and mobile data are allowed, but roaming is not.
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
		request.setAllowedOverRoaming(false);

		// 获取文件和文件类型
		String mimeString = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
		request.setMimeType(mimeString);

		// 设置状态栏中显示的通知
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);

		// The destination folder is created if missing before the target file is resolved inside
		// it.
		File folder = new File(folderPath);
		if (!folder.exists()) {
			folder.mkdirs();
		}

		File file = new File(folder.getAbsolutePath() + "/" + fileName);
		// A leftover file of the same name is removed before the request is pointed at that path.
		if (file.exists())
			file.delete();
		Uri uriForFile = Uri.fromFile(file);
		request.setDestinationUri(uriForFile);

		request.setTitle(fileName);

		// The returned id is what DownloadProgressTask filters its status queries by.
		return downloadManager.enqueue(request);

	}

	public static String downloadGifFile(EffectInfo effectInfo) {

		try {
			// The name comes from the server. The canonical-path check refuses names such as
			// "../x" that would resolve outside gifsPath.
			File resultPath = new File(MediaFiles.gifsPath, effectInfo.name + ".gif");
			if (!isInsideFolder(new File(MediaFiles.gifsPath), resultPath)) {
				return null;
			}

			// 相对路径的图片，前面加上网站地址
			if (effectInfo.thumbUrl.startsWith("images")) {
				effectInfo.thumbUrl = "http://www.material-store.example/" + effectInfo.thumbUrl;
			} else if (!effectInfo.thumbUrl.startsWith("http://") && !effectInfo.thumbUrl.startsWith("https://")) {
				effectInfo.thumbUrl = "http://" + effectInfo.thumbUrl;
			}

			URL url = new URL(effectInfo.thumbUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(3000);
			conn.setRequestMethod("GET");
			InputStream inputStream = conn.getInputStream();

			File f = new File(MediaFiles.gifsPath);
			if (!f.exists()) {
				f.mkdirs();
			}

			save(inputStream, resultPath);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		// This rebuilds the same path as resultPath. Any exception above returns null instead.
		return MediaFiles.gifsPath + File.separator + effectInfo.name + ".gif";

	}

	/**
	 * Fetches the thumbnail of a non-animation effect into MediaFiles.picturesPath as
	 * <goodsId>_<last segment of thumbUrl>, so the same goods always gets the same file. Returns the
	 * path, or null when the download failed (a partial file is deleted).
	 */
	public static String downloadPictureFile(EffectInfo effectInfo) {
		// Unlike downloadGifFile, this works on a local copy and leaves effectInfo.thumbUrl
		// unchanged.
		String thumbUrl = effectInfo.thumbUrl;
		// 相对路径的图片，前面加上网站地址 (as for the GIF previews)
		if (thumbUrl.startsWith("images")) {
			thumbUrl = "http://www.material-store.example/" + thumbUrl;
		} else if (!thumbUrl.startsWith("http://") && !thumbUrl.startsWith("https://")) {
			thumbUrl = "http://" + thumbUrl;
		}
		String segment = Uri.parse(thumbUrl).getLastPathSegment();
		// For example, goodsId 42 with a thumbnail ending in "b.png" is saved as "42_b.png". A URL
		// with no path segment uses "thumb".
		File resultPath = new File(MediaFiles.picturesPath, effectInfo.goodsId + "_"
				+ (segment != null ? segment : "thumb"));
		try {
			if (!isInsideFolder(new File(MediaFiles.picturesPath), resultPath)) {
				return null;
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(thumbUrl).openConnection();
			conn.setConnectTimeout(3000);
			conn.setRequestMethod("GET");
			// A non-200 reply returns null before any file is created.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				return null;
			}
			resultPath.getParentFile().mkdirs();
			save(conn.getInputStream(), resultPath);
			return resultPath.getPath();
		} catch (IOException e) {
			// Only IOException is caught. A partly written file is deleted so no truncated image
			// is left behind.
			resultPath.delete();
			return null;
		}
	}

	/** Writes the stream to the file; both are closed, also on an error. */
	private static void save(InputStream inputStream, File resultPath) throws IOException {
		try {
			OutputStream outputStream = new FileOutputStream(resultPath);
			try {
				// The stream is copied in 1 KB chunks until read returns -1.
				byte buffer[] = new byte[1024];
				int len;
				while ((len = inputStream.read(buffer)) != -1) {
					outputStream.write(buffer, 0, len);
				}
			} finally {
				outputStream.close();
			}
		} finally {
			inputStream.close();
		}
	}

	private static boolean isInsideFolder(File folder, File file) throws IOException {
		String base = folder.getCanonicalPath();
		// The trailing separator stops a sibling folder from matching by prefix. For example,
		// "/data/gifs2/x" does not start with "/data/gifs/".
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}
	
	public static void queryDownloadStatus(DownloadManager.Query query, DownloadProgress progress) {
		Cursor c = null;
		try {
			c = downloadManager.query(query);
			// If no row matches the id, the progress object is left as it was.
			if (c != null && c.moveToFirst()) {
				progress.bytesSoFar = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
				progress.totalBytes = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
				progress.status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
			}
		} catch (Exception e) {
			// Any exception, including a missing column or a null manager, marks the download
			// failed.
			progress.failed = true;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}
}
