package com.cysaza.bianjixingpad.core;

/**
 * Upload state of one project, kept in the project file's upload_info element. For Youku, Tudou
 * and YouTube: codeOk is the id of the finished upload, codeLast the id of the upload in progress,
 * state 0 none / 1 uploading / 2 done, errorCode the last error and thumb the title sent with it.
 * The other sites keep the link of the shared video (empty = not shared).
 */
public class UploadInfo {

	public String youkuCodeOk = "";
	public String youkuCodeLast = "";
	public int youkuState;
	public int youkuErrorCode;
	public String youkuThumb = "";

	public String tudouCodeOk = "";
	public String tudouCodeLast = "";
	public int tudouState;
	public int tudouErrorCode;
	public String tudouThumb = "";

	public String qqPath = "";
	public String sinaPath = "";
	public String renrenPath = "";
	public String tencentPath = "";
	public String weixinPath = "";

	public String youtubeCode = "";
	public int youtubeState;
	public int youtubeErrorCode;
	public String youtubeThumb = "";

	public String facebookPath = "";
	public String linkedinPath = "";
	public String twitterPath = "";
}
