/*
 * Uploads a video file on its own thread in five steps that run() executes in order. It creates
 * the upload record, creates the file, opens a slice, sends the data in slices while polling the
 * check endpoint, then commits to get the video id. Each step feeds the next through shared
 * fields: uploadToken and serverUri come from the first step, sliceTaskId from new_slice and later
 * slice replies, and finished and serverIp from check. Failures are reported as numeric codes
 * through onProgress and stop the run; only full success calls onResult.
 */
package com.cysaza.bianjixingpad.share;

import android.os.Bundle;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.json.JSONObject;

import com.cysaza.bianjixingpad.core.MediaConfig;
import com.cysaza.bianjixingpad.core.ResultListener;
import com.cysaza.bianjixingpad.share.oauth.FileHasher;
import com.cysaza.bianjixingpad.share.oauth.RequestException;
import com.cysaza.bianjixingpad.share.oauth.RequestParams;
import com.cysaza.bianjixingpad.upload.http.HttpManager;

class VideoUploadThread extends Thread {

	private String uploadToken = "";
	private String serverUri = "";
	private String serverIp = "";
	private String sliceTaskId = "";
	private long offset = 0;
	private int sliceLength = 0;
	private long sliceIndex = 0;
	private long status = 0;
	private boolean finished = false;
	private String videoId = "";
	private File file = null;

	/**
	 * slice_length sent to create_file is 4096, while the read buffer is 4096 * 1024 = 4,194,304
	 * bytes. So each upload_slice call carries up to 4 MiB.
	 */
	private int sliceSize = 4 * 1024;
	private int bufferSize = sliceSize * 1024;
	private ResultListener listener = null;

	final YoukuClient youkuClient;

	/**
	 * Maps a JSON error text to a listener code by its code field: 1004 to 1008 give 501,
	 * 120010101 gives 300 and 120010111 gives 301. Anything else gives 900, including text that is
	 * not JSON and a code that is not a number. For example, {"code":"1006"} yields 501.
	 */
	private int getErrorCode(String errorMessage) {
		int ret = 900;

		try {
			JSONObject jo = new JSONObject(errorMessage);
			String errCode = jo.optString("code");
			if (null != errCode) {

				int iErrorCode = Integer.parseInt(errCode);
				switch (iErrorCode) {
				case 1004:
				case 1005:
				case 1006:
				case 1007:
				case 1008:
				{
					ret = 501;
				}
					break;

				case 120010101:
					ret = 300;
					break;
				case 120010111:
					ret = 301;
					break;
				default:
					break;
				}
			}

		} catch (Exception e) {

		}
		return ret;
	}

	/**
	 * Final step: POSTs to commit.json with the access token, the upload token and the server IP
	 * learned from checkUpload, then reads video_id from the reply. A reply without video_id
	 * reports 210.
	 */
	private boolean commit() {
		boolean ret = false;
		String url = youkuClient.apiUrl + "/commit.json";

		RequestParams params = new RequestParams();
		params.add("access_token", youkuClient.accessToken.getToken());
		params.add("client_id", youkuClient.clientId);
		params.add("upload_token", uploadToken);
		params.add("upload_server_ip", serverIp);
		StringBuilder strError = new StringBuilder("");

		// The reply must have status 200 and no error field before video_id is read.
		if (sendRequest(url, "POST", params, 200, strError)) {
			try {
				String response = strError.toString();
				JSONObject jo = new JSONObject(response);
				videoId = jo.getString("video_id");
				ret = true;
			} catch (Exception e) {
				listener.onProgress(210);
			}
		}

		return ret;
	}

	// ///////////////////////////////////////////////////////////////
	// 生成上传消息
	// ///////////////////////////////////////////////////////////////
	private boolean createMessage(File file) {
		// First step: asks create.json (GET, expecting 201) for an upload record and keeps
		// upload_token and upload_server_uri, which every later step uses.
		boolean ret = false;

		// tokenExpire holds the file length set in run(), so an empty or missing file (length 0)
		// stops here with code 101.
		if (youkuClient.tokenExpire <= 0) {
			listener.onProgress(101);
			MediaConfig.logError(YoukuClient.TAG, "ERR_BAD_FILE error");
			return ret;
		}

		String fileMD5 = "";
		try {
			// The MD5 of the whole file is computed up front; a read failure reports 102.
			fileMD5 = FileHasher.getFileMD5String(file);
		} catch (IOException e) {
			listener.onProgress(102);
			MediaConfig.logError(YoukuClient.TAG, "getFileMD5String error");
			return ret;
		}

		String fileSize = "" + youkuClient.tokenExpire;

		String url = youkuClient.apiUrl + "/create.json";
		RequestParams requestParams = new RequestParams();
		requestParams.add("client_id", youkuClient.clientId);
		requestParams.add("access_token", youkuClient.accessToken.getToken());
		requestParams.add("title", youkuClient.videoTitle);
		requestParams.add("tags", "video");
		requestParams.add("file_md5", fileMD5);
		requestParams.add("file_name", youkuClient.fileName);
		requestParams.add("file_size", fileSize);

		StringBuilder responseMessage = new StringBuilder("");
		if (sendRequest(url, "GET", requestParams, 201, responseMessage)) {
			String response = responseMessage.toString();
			try {
				JSONObject jo = new JSONObject(response);
				uploadToken = jo.getString("upload_token");
				serverUri = jo.getString("upload_server_uri");
				ret = true;
			} catch (Exception e) {
				listener.onProgress(210);
			}
		}

		return ret;
	}

	// ///////////////////////////////////////////////////////////////
	// 发送二进制数据块
	// ///////////////////////////////////////////////////////////////
	private boolean sendBinary(String url, RequestParams requestParams,
			byte[] buffer, int length, StringBuilder responseMessage) {
		// Posts one data block and succeeds only when the reply is JSON without a non-empty error
		// field; the full reply is then appended to responseMessage. A failed post or an
		// unparsable reply reports 200, and an error field is mapped through getErrorCode.
		boolean ret = false;

		try {
			StringBuilder strError = new StringBuilder("");
			if (HttpManager.postFile(url, requestParams, buffer, length,
					strError)) {

				String response = strError.toString();
				JSONObject jo = new JSONObject(response);
				String errCode = jo.optString("error");
				if (null != errCode && !("".equals(errCode))) {
					listener.onProgress(getErrorCode(errCode));
				} else {
					ret = true;
					responseMessage.append(response);
				}

			} else {
				// A false return from postFile leaves no reply to inspect, so code 200 is
				// reported.
				listener.onProgress(200);
			}
		} catch (Exception e) {
			listener.onProgress(200);
		}

		return ret;
	}

	// ///////////////////////////////////////////////////////////////
	// 发送数据请求包并返回数据包内容
	// ///////////////////////////////////////////////////////////////
	private boolean sendRequest(String url, String method,
			RequestParams requestParams, int targetResponseCode,
			StringBuilder responseMessage) {

		// Runs one request that must come back with targetResponseCode. It appends the body to
		// responseMessage only when the body is JSON without a non-empty error field. A body that
		// is not JSON reports 210. For a RequestException, the message is parsed as JSON and the
		// value of its error field goes to getErrorCode; if that parsing fails, 900 is reported.
		boolean ret = false;

		try {
			String response = null;
			response = HttpManager.executeWithCode(url, method, requestParams,
					targetResponseCode);
			try {
				JSONObject jo = new JSONObject(response);
				String errCode = jo.optString("error");
				if (null != errCode && !errCode.equals("")) {
					// The value of the error field, not the whole body, goes to getErrorCode. That
					// value yields 300, 301 or 501 only when it is itself JSON with a matching
					// code, and 900 otherwise.
					listener.onProgress(getErrorCode(errCode));
				} else {
					ret = true;
					responseMessage.append(response);
				}
			} catch (Exception e) {
				listener.onProgress(210);
			}

		} catch (RequestException e) {
			String strServerError = e.getMessage();
			try {
				JSONObject jo = new JSONObject(strServerError);
				String errCode = jo.optString("error");
				listener.onProgress(getErrorCode(errCode));
			} catch (Exception e2) {
				listener.onProgress(900);
			}
		}

		return ret;
	}

	// ///////////////////////////////////////////////////////////////
	// 发送二进制数据块
	// ///////////////////////////////////////////////////////////////
	private boolean uploadSlice(byte[] buffer, int length, int offset) {
		// Sends one block at the given file offset, along with its hash and the current
		// sliceTaskId. Once checkUpload has set finished, a successful send returns at once.
		// Otherwise the reply must carry the next slice_task_id, offset and length, which replace
		// the fields; a reply missing them reports 210.
		boolean ret = false;
		String fileHash = FileHasher.getHashString(buffer, length);

		String url = "http://" + serverUri + "/gupload/upload_slice";
		RequestParams params = new RequestParams();
		params.add("upload_token", uploadToken);
		params.add("slice_task_id", sliceTaskId);
		params.add("offset", offset);
		params.add("length", length);
		params.add("hash", fileHash);

		StringBuilder responseMessage = new StringBuilder("");
		if (sendBinary(url, params, buffer, length, responseMessage)) {
			if (finished) {
				return true;
			} else {
				String response = responseMessage.toString();
				MediaConfig.logEvent(YoukuClient.TAG, "send_slice sendRequest="
						+ response);
				try {
					JSONObject jo = new JSONObject(response);
					sliceTaskId = jo.getString("slice_task_id");
					// this.offset keeps the server's value, while uploadSlices tracks its own
					// running offset and passes that in.
					this.offset = Long.parseLong(jo.getString("offset"));
					sliceLength = Integer.parseInt(jo.getString("length"));
					return true;
				} catch (Exception e) {
					listener.onProgress(210);
					return false;
				}
			}
		}

		return ret;
	}

	// ///////////////////////////////////////////////////////////////
	// 查询上传状态
	// ///////////////////////////////////////////////////////////////
	private boolean checkUpload() {
		// Polls the check endpoint (GET, expecting 200) and records status, finished and
		// upload_server_ip. commit sends that IP, so it stays empty unless a check succeeds.
		boolean ret = false;
		String url = "http://" + serverUri + "/gupload/check";
		RequestParams params = new RequestParams();
		params.add("upload_token", uploadToken);

		StringBuilder responseMessage = new StringBuilder("");
		if (sendRequest(url, "GET", params, 200, responseMessage)) {
			String response = responseMessage.toString();
			MediaConfig.logEvent(YoukuClient.TAG,
					"check_upload sendRequest=" + response);
			try {
				JSONObject jo = new JSONObject(response);
				status = jo.optLong("status");
				finished = jo.optBoolean("finished");
				serverIp = jo.optString("upload_server_ip");
				long transferredPercent = jo.optLong("transferred_percent");
				long transferred = jo.optLong("transferred");
				ret = true;
			} catch (Exception e) {
				listener.onProgress(210);
			}
		}

		return ret;
	}

	// ///////////////////////////////////////////////////////////////
	// 发送数据块
	// ///////////////////////////////////////////////////////////////
	private boolean uploadSlices() {
		// Reads the file in buffer-sized blocks, sends each with uploadSlice, then polls
		// checkUpload. It returns true when the server reports finished or the file is read to its
		// end. It returns false when a send fails or the file cannot be read.
		boolean ret = false;

		BufferedInputStream bis = null;
		try {
			bis = new BufferedInputStream(new FileInputStream(file));
			byte[] buffer = new byte[bufferSize];
			int offset = 0;

			while (true) {
				int readLength = bis.read(buffer);

				if (readLength == -1) {
					// 读完了
					MediaConfig.logEvent(YoukuClient.TAG,
							"upload_slice bis.read=-1");
					ret = true;
					break;
				} else {
					MediaConfig.logEvent(YoukuClient.TAG,
							"upload_slice read buffer len=" + readLength
									+ ", offset=" + offset);

					if (uploadSlice(buffer, readLength, offset)) {
						// A failed check does not stop the loop; the next block is still sent.
						if (checkUpload()) {

							if (finished) {
								MediaConfig
										.logEvent(YoukuClient.TAG,
												"upload_slice check_upload is ok, m_finished is true");
								ret = true;
								break;
							}
						}
					} else {
						break;
					}

					// The offset advances by the bytes actually read. For example, a
					// 5,000,000-byte file gives blocks at 0 and 4,194,304, the second one 805,696
					// bytes long.
					offset += readLength;
				}
			}

		} catch (IOException e) {
			// Open, read and close failures each report 110; the stream is closed in the finally
			// block whenever it was opened.
			listener.onProgress(110);
		} finally {
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
					listener.onProgress(110);
				}
			}
		}

		return ret;
	}

	// ///////////////////////////////////////////////////////////////
	// 新建Slice
	// ///////////////////////////////////////////////////////////////
	private boolean newSlice() {
		// Opens the first slice task (GET, expecting 201) and stores its slice_task_id, offset and
		// length for the first uploadSlice call.
		boolean ret = false;
		String url = "http://" + serverUri + "/gupload/new_slice";

		RequestParams params = new RequestParams();
		params.add("upload_token", uploadToken);

		StringBuilder responseMessage = new StringBuilder("");
		if (sendRequest(url, "GET", params, 201, responseMessage)) {
			String response = responseMessage.toString();
			try {
				JSONObject jo = new JSONObject(response);
				sliceTaskId = jo.getString("slice_task_id");
				offset = Long.parseLong(jo.getString("offset"));
				sliceLength = Integer.parseInt(jo.getString("length"));
				return true;
			} catch (Exception e) {
				listener.onProgress(210);
			}
		}

		return ret;
	}

	// ///////////////////////////////////////////////////////////////
	// 在服务器上新建文件
	// ///////////////////////////////////////////////////////////////
	private boolean createFile() {
		// Registers the file on the upload server with its size, extension and slice length. Only
		// the success of the request matters; the reply body is not read.
		boolean ret = false;
		String url = "http://" + serverUri + "/gupload/create_file";

		RequestParams params = new RequestParams();
		params.add("upload_token", uploadToken);
		params.add("file_size", youkuClient.tokenExpire);
		params.add("ext", youkuClient.fileExtension);
		params.add("slice_length", sliceSize);

		StringBuilder strError = new StringBuilder("");
		if (sendRequest(url, "POST", params, 201, strError)) {
			return true;
		}

		return ret;
	}

	public VideoUploadThread(YoukuClient _youkuClient,
			ResultListener _listener) {
		youkuClient = _youkuClient;
		listener = _listener;
	}

	@Override
	public void run() {
		// The file length is stored in tokenExpire before createMessage runs, which checks it and
		// sends it as file_size; createFile sends it too.
		file = new File(youkuClient.filePath);
		youkuClient.tokenExpire = file.length();

		MediaConfig.logEvent(YoukuClient.TAG, "YoukuUploadThread run step1");
		// Each step needs the fields set by the one before, so the first failure ends the run. The
		// failing step has already reported its code through onProgress.
		if (!createMessage(file)) {
			MediaConfig.logError(YoukuClient.TAG,
					"YoukuUploadThread create_message err");
			return;
		}

		MediaConfig.logEvent(YoukuClient.TAG, "YoukuUploadThread run step2");
		if (!createFile()) {
			MediaConfig.logError(YoukuClient.TAG,
					"YoukuUploadThread create_file err");
			return;
		}

		MediaConfig.logEvent(YoukuClient.TAG, "YoukuUploadThread run step3");
		if (!newSlice()) {
			MediaConfig.logError(YoukuClient.TAG,
					"YoukuUploadThread new_slice err");
			return;
		}

		MediaConfig.logEvent(YoukuClient.TAG, "YoukuUploadThread run step4");
		if (!uploadSlices()) {
			MediaConfig.logError(YoukuClient.TAG,
					"YoukuUploadThread upload_slice err");
			return;
		}

		MediaConfig.logEvent(YoukuClient.TAG, "YoukuUploadThread run step5");
		if (!commit()) {
			MediaConfig.logError(YoukuClient.TAG, "YoukuUploadThread commit err");
			return;
		}
		// Only this path calls onResult, with the id under video_id.
		Bundle values = new Bundle();
		values.putString("video_id", videoId);
		listener.onResult(values);
		MediaConfig.logEvent(YoukuClient.TAG,
				"YoukuUploadThread run step6, m_video_id=" + videoId);
	}
}
