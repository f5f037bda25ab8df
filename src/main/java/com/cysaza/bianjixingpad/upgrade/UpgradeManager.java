/*
 * Checks a server for a newer build, queries payment and login status, and fetches per-site app
 * keys, caching results in several SharedPreferences files through static methods. The main path
 * is getUpgradeInfo. It loads the cached keys into MediaConfig.settings and limits requests to one
 * a day unless forced. It then calls getNewVersion and, on a usable answer, refreshUpgradeRecord,
 * which fetches and saves keys again when the server's last_appkeytime is newer than the stored
 * one. A pay status of 101 is cached, so checkPayStatus stops asking the server once it is stored.
 */
package com.cysaza.bianjixingpad.upgrade;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.cysaza.bianjixingpad.QditorActivity;
import com.cysaza.bianjixingpad.core.EditorUtil;
import com.cysaza.bianjixingpad.core.MediaConfig;
import com.cysaza.bianjixingpad.upload.http.HttpManager;
import com.cysaza.bianjixingpad.share.oauth.RequestException;
import com.cysaza.bianjixingpad.share.oauth.RequestParams;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpgradeManager {			
	/**
	 * Result codes of the check methods. The pay checks can instead return the raw statuses 100 to
	 * 103, which never collide with these values.
	 */
	public static final int APIERR_NET_ERROR = 1001;
    public static final int APIERR_STATUS_ERROR = 1002;
    public static final int APIERR_API_ERROR = 1004;
    public static final int APIERR_FORMAT_ERROR = 1005;
    public static final int APIERR_APP_AUTHORIZE = 1006;
    public static final int APIERR_SUCCESS = 1000;
    public static final int APIINFO_NEW_VERSION_FULL = 10006;
    
	/**
	 * Unlike getNewVersion, this always asks for the trial build, sends needpatch instead of
	 * now_vercode, and does not touch the request-time stamp.
	 */
	public static int checkNewVersion(Context context, VersionInfo verInfo) {
        int errcode = APIERR_STATUS_ERROR;
        // The network check uses the activity's static context, not the context argument, which is
        // used only for the package lookup.
        if (!EditorUtil.isNetworkAvailable(QditorActivity.appContext)) {
            return APIERR_NET_ERROR;
        }
        // If the package lookup fails this stays 0, so any server version that parses above 0 is
        // reported as new.
        int currentVerCode = 0;
        try {
			PackageInfo info = context.getPackageManager().getPackageInfo("com.cysaza.bianjixingpad", PackageManager.GET_META_DATA);
			currentVerCode = EditorUtil.parseDateKey(info.versionName);
        } catch (Exception e) {

		}

        RequestParams params = new RequestParams();
        params.add("type", "pad");
        params.add("fromver", "trial");
        params.add("tover", "trial");
        params.add("ispatch", "false");
        params.add("needpatch", "false");

        try {
            String resp = HttpManager.executeWithCode(MediaConfig.updatePath, "GET", params, 200);
            JSONObject jsonObject = new JSONObject(resp);
            // JSONObject.optInt returns 0 when the key is absent, so a reply without "error" is
            // treated as success.
            int error = jsonObject.optInt("error");
            if (error == 0) {
            	verInfo.error = error;
            	verInfo.apkUrl = jsonObject.optString("apk_url");
            	verInfo.apkLen = jsonObject.optInt("apk_len");
            	verInfo.description = jsonObject.optString("description");
            	verInfo.versionCode = jsonObject.optInt("version_code");
            	verInfo.versionName = jsonObject.optString("version_name");
            	verInfo.lastAppkeyTime = jsonObject.optInt("last_appkeytime");
            	                        	
            	if (EditorUtil.parseDateKey(verInfo.versionName) > currentVerCode) {
            		errcode = APIINFO_NEW_VERSION_FULL;
            	} else {
            		errcode = APIERR_SUCCESS;
            	}
            } else {
            	errcode = APIERR_API_ERROR;
            }
        } catch (Exception e) {
        	
		}

        return errcode;
	}
	
	/**
	 * Re-fetches keys only when the server's key time is newer than the stored one. Example:
	 * stored 1 (saved from the upload dialog), server 1200, so keys are fetched and 1200 is
	 * stored; the next call sees 1200 and skips the fetch. It returns false on every path.
	 */
	private static boolean refreshUpgradeRecord(Context context, int[] errCode, VersionInfo verInfo) {

		SharedPreferences prefs = context.getSharedPreferences("cnp_upgrade_info", 0);
		long lastAppKeyTime = prefs.getLong("cnp_last_appkey_time", 0);
		if (lastAppKeyTime < verInfo.lastAppkeyTime) {
			// This overwrites errCode[0] with the fetchAppKeys result, so getUpgradeInfo callers
			// may see a key-fetch code rather than the version code.
			checkAndCacheUpgrade(context, errCode, verInfo);
		}

		SharedPreferences.Editor editor = context.getSharedPreferences("cnp_upgrade_info", 0).edit();
		// Stamps the time of the request even when the key fetch fails; getUpgradeInfo uses this
		// stamp for its daily limit.
		editor.putLong("cnp_upgrade_request_time", Calendar.getInstance().getTimeInMillis());
        editor.commit();
		
		return false;
			
	}
	
	/**
	 * Keys are saved only when the fetch fully succeeds. On failure, settings may already hold
	 * partly parsed entries, but nothing is persisted and the stored key time is unchanged.
	 */
	public static boolean checkAndCacheUpgrade(Context context, int[] errCode, VersionInfo verInfo) {
		boolean success = false;
		errCode[0] = fetchAppKeys(MediaConfig.currentAppKey, MediaConfig.settings);
		if (errCode[0] == APIERR_SUCCESS) {
            saveAppKeys(context, MediaConfig.settings, verInfo.lastAppkeyTime);
            success = true;
        }
		return success;
	}
	
	/**
	 * Maps an exact reply of "100" to "103" to that number and anything else to -1. Unlike the
	 * trimmed variant, "101\n" here yields -1.
	 */
	private static int parsePayStatus(String resp) {
		int ret = -1;
		if (resp.equals("100")) {
			ret = 100;
		} else if (resp.equals("101")) {
			ret = 101;
		} else if (resp.equals("102")) {
			ret = 102;
		} else if (resp.equals("103")) {
			ret = 103;
		} 
		
		// 101 marks the app as paid; remember it locally
		if (ret == 101 &&
				QditorActivity.appContext != null) {
			SharedPreferences.Editor editor = QditorActivity.appContext
					.getSharedPreferences("cnp_pay_status", 0).edit();
			editor.putInt("cnp_pay_value", 101);
			editor.commit();
		}
		
		return ret;
	}
	
	/**
	 * Trims the reply first, so a reply such as " 101\n" still yields 101 and caches the paid
	 * flag.
	 */
	private static int parseTrimmedPayStatus(String resp) {
		
		String v = resp.trim();
		int ret = -1;
		if (v.equals("100")) {
			ret = 100;
		} else if (v.equals("101")) {
			ret = 101;
		} else if (v.equals("102")) {
			ret = 102;
		} else if (v.equals("103")) {
			ret = 103;
		} 
		
		// 101 marks the app as paid; remember it locally
		if (ret == 101 &&
				QditorActivity.appContext != null) {
			SharedPreferences.Editor editor = QditorActivity.appContext
					.getSharedPreferences("cnp_pay_status", 0).edit();
			editor.putInt("cnp_pay_value", 101);
			editor.commit();
		}
		
		return ret;
	}
	
	/**
	 * The result is either a raw status from 100 to 103 or one of APIERR_NET_ERROR,
	 * APIERR_STATUS_ERROR and APIERR_APP_AUTHORIZE. Only RequestException is caught; any other
	 * runtime exception reaches the caller.
	 */
	public static int checkPayment(String deviceid) {
		MediaConfig.logEvent("UpgradeManager", "checkPayment s");
        int errcode = APIERR_STATUS_ERROR;
        if (!EditorUtil.isNetworkAvailable(QditorActivity.appContext)) {
        	MediaConfig.logEvent("UpgradeManager", "checkPayment Define.WEB_CONNECT_ERR_NETWORK_NOCONNECT");
            return APIERR_NET_ERROR;
        }

        RequestParams params = new RequestParams();
        params.add("id", deviceid);
        params.add("act", "check");
        params.add("type", "pad");
        
        try {
            String resp = HttpManager.executeWithCode(MediaConfig.payPath, "GET", params, 200);
            MediaConfig.logEvent("UpgradeManager", "checkPayment resp=" + resp);
            errcode = parsePayStatus(resp);
            // A reply that matches no known status becomes APIERR_APP_AUTHORIZE.
            if (errcode < 0) {
                errcode = APIERR_APP_AUTHORIZE;
            }
        } catch (RequestException e) {
			MediaConfig.logEvent("UpgradeManager", "checkPayment WeiboException e=" + e.toString());
        	errcode = APIERR_STATUS_ERROR;
		}
        
        return errcode;
	}
	
	/**
	 * Skips the network check that the other calls make; a request failure surfaces as
	 * APIERR_STATUS_ERROR instead. A 101 reply caches the paid flag as a side effect.
	 */
	public static int login(Context context, String username, String pwd) {
       
		int errcode = APIERR_STATUS_ERROR;
        RequestParams params = new RequestParams();
        params.add("deviceid", MediaConfig.currentAppKey);
        params.add("username", username);
        params.add("pwd", pwd);
        params.add("type", "pad");
        try {
            String resp = HttpManager.executeWithCode(MediaConfig.androidCheckPath, "POST", params, 200);
            errcode = parseTrimmedPayStatus(resp);
            if (errcode < 0) {
                errcode = APIERR_APP_AUTHORIZE;
            }
        } catch (RequestException e) {

        	errcode = APIERR_STATUS_ERROR;
		}
        return errcode;
	}
	
    /**
     * now_vercode sends the installed version to the server, and tover selects the full or trial
     * build.
     */
    private static int getNewVersion(boolean isFullVersion, VersionInfo verInfo, int currentVerCode) {
    	MediaConfig.logEvent("UpgradeManager", "GetNewVersion s");
        int errcode = APIERR_STATUS_ERROR;
        if (!EditorUtil.isNetworkAvailable(QditorActivity.appContext)) {
        	MediaConfig.logEvent("UpgradeManager", "getNewVersion Define.WEB_CONNECT_ERR_NETWORK_NOCONNECT");
            return APIERR_NET_ERROR;
        }

        RequestParams params = new RequestParams();
        params.add("type", "pad");
        params.add("fromver", "trial");
        params.add("tover", isFullVersion ? "full" : "trial");
        params.add("ispatch", "false");
        params.add("now_vercode", ""+currentVerCode);
        
        try {
            String resp = HttpManager.executeWithCode(MediaConfig.updatePath, "GET", params, 200);
            JSONObject jsonObject = new JSONObject(resp);
            int error = jsonObject.optInt("error");
            if (error == 0) {
            	verInfo.error = error;
            	verInfo.apkUrl = jsonObject.optString("apk_url");
            	verInfo.apkLen = jsonObject.optInt("apk_len");
            	verInfo.description = jsonObject.optString("description");
            	verInfo.versionCode = jsonObject.optInt("version_code");
            	verInfo.versionName = jsonObject.optString("version_name");
            	verInfo.lastAppkeyTime = jsonObject.optInt("last_appkeytime");
            	                        	
            	// A full-version request reports a new version whenever the server returns no
            	// error, without comparing versions.
            	if (isFullVersion) {
            		errcode= APIINFO_NEW_VERSION_FULL;
            	} else {
            		// Example: if the server's name parses to 5 and the installed one to 4, this
            		// reports APIINFO_NEW_VERSION_FULL; equal or lower values report
            		// APIERR_SUCCESS.
            		int lastVerCode = EditorUtil.parseDateKey(verInfo.versionName);   
            		if (lastVerCode > currentVerCode) {
                		errcode= APIINFO_NEW_VERSION_FULL;
                	} else {
                		errcode= APIERR_SUCCESS;
                	}
            	}	
            	
            } else {
            	errcode = APIERR_API_ERROR;
            }
        } catch (Exception e) {
        	
		}
    	    	
       
        return errcode;
    }

    /**
     * Saves keys fetched without a server time (upload dialog): marks them present (time >= 1)
     * without lowering a server time stored before.
     */
    public static void saveAppKeys(Context context, TaskSet settings) {
    	// Math.max turns a stored 0 into 1, so hasAppKeyInfo turns true, while a stored 500 stays
    	// 500, so refreshUpgradeRecord still compares against the server's real time.
    	long lastTime = context.getSharedPreferences("cnp_upgrade_info", 0).getLong("cnp_last_appkey_time", 0);
    	saveAppKeys(context, settings, Math.max(lastTime, 1));
    }

    /**
     * lastAppkeyTime is the server's last_appkeytime of these keys; refreshUpgradeRecord fetches
     * again only when the server reports a later one.
     */
    public static void saveAppKeys(Context context, TaskSet settings, long lastAppkeyTime) {
    	// Keys are committed before the time stamp, so the stamp never advances without the keys
    	// having been written first.
    	SharedPreferences.Editor editor = context.getSharedPreferences("cnp_appkey_info", 0).edit();

    	editor.putString("youku_appkey", settings.youku.appKey);
    	editor.putString("youku_appsecret", settings.youku.appSecret);
    	editor.putString("youku_redirecturl", settings.youku.redirectUrl);
    	
    	editor.putString("tudou_appkey", settings.tudou.appKey);
    	editor.putString("tudou_appsecret", settings.tudou.appSecret);
    	editor.putString("tudou_redirecturl", settings.tudou.redirectUrl);
    	
    	editor.putString("tencent_appkey", settings.tencent.appKey);
    	editor.putString("tencent_appsecret", settings.tencent.appSecret);
    	editor.putString("tencent_redirecturl", settings.tencent.redirectUrl);
    	
    	editor.putString("renren_appkey", settings.renren.appKey);
    	editor.putString("renren_appsecret", settings.renren.appSecret);
    	editor.putString("renren_redirecturl", settings.renren.redirectUrl);
    	// Only this site has an app id; loadAppKeys reads it back under the same name.
    	editor.putString("renren_appid", settings.renren.appId);
    	
    	editor.putString("sina_appkey", settings.sina.appKey);
    	editor.putString("sina_appsecret", settings.sina.appSecret);
    	editor.putString("sina_redirecturl", settings.sina.redirectUrl);

    	editor.putString("qq_appkey", settings.qq.appKey);
    	editor.putString("qq_appsecret", settings.qq.appSecret);
    	editor.putString("qq_redirecturl", settings.qq.redirectUrl);
    	
    	editor.commit();
    	
    	SharedPreferences.Editor editor1 = context.getSharedPreferences("cnp_upgrade_info", 0).edit();
    	editor1.putLong("cnp_last_appkey_time", lastAppkeyTime);
        editor1.commit();

    }
    
    
    public static void saveApkPath(Context context, String apkPath) {
    	SharedPreferences.Editor editor = context.getSharedPreferences("download_status", 0).edit();
    	editor.putString("apk_path", apkPath);
        editor.commit();
    }
    
    
    public static String getApkPath(Context context) {
    	SharedPreferences prefs = context.getSharedPreferences("download_status", 0);
    	// Returns an empty string when no path has been saved yet.
    	return prefs.getString("apk_path", "");
    }
    
    public static boolean getUpgradeInfo(Context context, boolean isFullVersionInfo, boolean isForce, int[] errCode, VersionInfo verInfo) {
    	boolean needUpgrade = false;
		MediaConfig.logEvent("UpgradeManager", "GetUpgradeInfo s, isFullVersionInfo=" + isFullVersionInfo + ", isForce=" + isForce);

        // Replaces the in-memory keys in MediaConfig.settings with the stored ones, or with empty
        // strings, on every call, even when the daily limit then returns early.
        loadAppKeys(context);
        SharedPreferences prefs = context.getSharedPreferences("cnp_upgrade_info", 0);
    	long lastRepTime = prefs.getLong("cnp_upgrade_request_time", 0);
    	
    	// Ask the server at most once a day unless forced
    	if (!isForce) {
    		// 24*60*60*1000 is 86,400,000 ms. With a stamp at time T, an unforced call before T +
    		// 86,400,000 returns false without errCode[0] being set.
    		if (lastRepTime + 24*60*60*1000 > Calendar.getInstance().getTimeInMillis())
    			return false;
    	}
    	int verCode = 0;
    	try {
			PackageInfo info = context.getPackageManager().getPackageInfo("com.cysaza.bianjixingpad", PackageManager.GET_META_DATA);
			verCode  = EditorUtil.parseDateKey(info.versionName);
        } catch (Exception e) {
		}
    	MediaConfig.logEvent("UpgradeManager", "getUpgradeInfo::getNewVersion 1, versionCode=" + verCode);
    	errCode[0] = getNewVersion(isFullVersionInfo, verInfo, verCode);
    	MediaConfig.logEvent("UpgradeManager", "getUpgradeInfo::getNewVersion 2, ret=" + errCode[0]);
    	// Only these two results refresh the keys and the stamp; network, API and status errors
    	// leave the stamp alone, so the next unforced call retries.
    	if (errCode[0] == APIINFO_NEW_VERSION_FULL) {
    		needUpgrade = true;
    		refreshUpgradeRecord(context, errCode,  verInfo);
    	} else if (errCode[0] == APIERR_SUCCESS) {
    		needUpgrade = false;
    		refreshUpgradeRecord(context, errCode,  verInfo);
    	}
    	
    	return needUpgrade;
    }
    
    /**
     * Parses the key entries into settings in place; an unknown site is ignored, and a later entry
     * for the same site overwrites an earlier one. A request failure leaves APIERR_STATUS_ERROR.
     */
    public static int fetchAppKeys(String deviceid, TaskSet settings) {
        int errcode = APIERR_STATUS_ERROR;
        if (!EditorUtil.isNetworkAvailable(QditorActivity.appContext)) {
            return APIERR_NET_ERROR;
        }

        RequestParams params = new RequestParams();
        params.add("deviceid", deviceid);

        try {
            String resp = HttpManager.executeWithCode(MediaConfig.appKeyPath, "POST", params, 200);
            try {
                JSONObject jsonObject = new JSONObject(resp);
                int error = jsonObject.optInt("error");
                // A server-reported error maps to APIERR_FORMAT_ERROR here, not APIERR_API_ERROR.
                if (error != 0) {
                    return APIERR_FORMAT_ERROR;
                }
                // optJSONArray returns null when "data" is missing; the length call then throws
                // and is caught below as APIERR_FORMAT_ERROR.
                JSONArray dataArray = jsonObject.optJSONArray("data");
                for (int i = 0; i < dataArray.length(); i++) {
                    parseAppKey((JSONObject) dataArray.get(i), settings);
                }
                errcode = APIERR_SUCCESS;
            } catch (Exception e) {
                errcode = APIERR_FORMAT_ERROR;
            }
        } catch (RequestException e) {

        }
        return errcode;
    }
    
    private static void parseAppKey(JSONObject jsonObject, TaskSet settings) {
    	
        try {
        	// optString yields an empty string for missing fields, so a partial entry blanks the
        	// missing values of its site.
        	String site = jsonObject.optString("site");
            String appKey = jsonObject.optString("key");
            String appSecret = jsonObject.optString("secret");
            String redirectUrl = jsonObject.optString("url");
            String appId = "";
            if (site.equals("youku")) {
            	settings.youku.appKey = appKey;
            	settings.youku.appSecret = appSecret;
            	settings.youku.redirectUrl = redirectUrl;
            } else if (site.equals("tudou")) {
            	settings.tudou.appKey = appKey;
            	settings.tudou.appSecret = appSecret;
            	settings.tudou.redirectUrl = redirectUrl;
            } else if (site.equals("tencent")) {
            	settings.tencent.appKey = appKey;
            	settings.tencent.appSecret = appSecret;
            	settings.tencent.redirectUrl = redirectUrl;
            } else if (site.equals("sina")) {
            	settings.sina.appKey = appKey;
            	settings.sina.appSecret = appSecret;
            	settings.sina.redirectUrl = redirectUrl;
            } else if (site.equals("qq")) {
            	settings.qq.appKey = appKey;
            	settings.qq.appSecret = appSecret;
            	settings.qq.redirectUrl = redirectUrl;
            } else if (site.equals("renn")) {
            	settings.renren.appKey = appKey;
            	settings.renren.appSecret = appSecret;
            	settings.renren.redirectUrl = redirectUrl;
            	appId = jsonObject.optString("id");
            	settings.renren.appId = appId;
            }            	
        } catch (Exception e) {

        }
    }
    
    /**
     * Returns true only on the first call ever, then stores false so every later call returns
     * false.
     */
    public static boolean isFirstLaunch(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("launch_status", 0);
        boolean isFirst = prefs.getBoolean("launch_first", true);
        if (isFirst) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("launch_first", false);
            editor.commit();
        }
        
        return isFirst;
    }
    
    public static boolean hasAppKeyInfo(Context context) {
    	SharedPreferences prefs = context.getSharedPreferences("cnp_upgrade_info", 0);
    	long lastTime = prefs.getLong("cnp_last_appkey_time", 0);
    	// The key time is at least 1 once saveAppKeys has run with either overload; it stays 0
    	// before then.
    	if (lastTime >= 1) {
    		return true;
    	}
    	return false;
    }
    
    public static void loadAppKeys(Context context) {
    	
    	SharedPreferences prefs = context.getSharedPreferences("cnp_appkey_info", 0);
    	
    	MediaConfig.settings.youku.appKey = prefs.getString("youku_appkey", "");
    	MediaConfig.settings.youku.appSecret = prefs.getString("youku_appsecret", "");
    	MediaConfig.settings.youku.redirectUrl = prefs.getString("youku_redirecturl", "");
    	
    	MediaConfig.settings.tudou.appKey = prefs.getString("tudou_appkey", "");
    	MediaConfig.settings.tudou.appSecret = prefs.getString("tudou_appsecret", "");
    	MediaConfig.settings.tudou.redirectUrl = prefs.getString("tudou_redirecturl", "");
    	
    	MediaConfig.settings.tencent.appKey = prefs.getString("tencent_appkey", "");
    	MediaConfig.settings.tencent.appSecret = prefs.getString("tencent_appsecret", "");
    	MediaConfig.settings.tencent.redirectUrl = prefs.getString("tencent_redirecturl", "");
    	
    	MediaConfig.settings.renren.appKey = prefs.getString("renren_appkey", "");
    	MediaConfig.settings.renren.appSecret = prefs.getString("renren_appsecret", "");
    	MediaConfig.settings.renren.redirectUrl = prefs.getString("renren_redirecturl", "");
    	MediaConfig.settings.renren.appId = prefs.getString("renren_appid", "");
    	
    	MediaConfig.settings.sina.appKey = prefs.getString("sina_appkey", "");
    	MediaConfig.settings.sina.appSecret = prefs.getString("sina_appsecret", "");
    	MediaConfig.settings.sina.redirectUrl = prefs.getString("sina_redirecturl", "");
    	
    	MediaConfig.settings.qq.appKey = prefs.getString("qq_appkey", "");
    	MediaConfig.settings.qq.appSecret = prefs.getString("qq_appsecret", "");
    	MediaConfig.settings.qq.redirectUrl = prefs.getString("qq_redirecturl", "");
    }
    
    /**
     * With nothing cached, the default of 100 forces a server check. Once 101 is cached, this
     * returns true without touching errCode.
     */
    public static boolean checkPayStatus(Context context, int[] errCode) {
    	boolean isPaid = true;
    	SharedPreferences prefs = context.getSharedPreferences("cnp_pay_status", 0);
    	int payStatus = prefs.getInt("cnp_pay_value", 100);
    	if (payStatus != 101) {
    		errCode[0] = checkPayment(MediaConfig.currentAppKey);
    		// Only status 101 counts as paid; any other status or error code, such as
    		// APIERR_NET_ERROR, returns false, and that code is left in errCode[0].
    		if (errCode[0] == 101) {
    			isPaid = true;
    		} else {
    			isPaid = false;
    		}
    	}
    	
    	return isPaid;
    }
    
    
}
