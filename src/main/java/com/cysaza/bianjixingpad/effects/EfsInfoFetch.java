/*
 * Fetches one page of effect listings for a category. Each fetcher builds a query URL from the
 * category's fodder number, the page, the static language index and the sort flag. It GETs the URL
 * with the Apache HTTP client and turns the JSON array reply into EffectInfo objects. Array
 * entries that fail to parse are dropped. An empty or 404 reply gives an immutable empty list,
 * while I/O and top-level JSON errors propagate to the caller.
 */
package com.cysaza.bianjixingpad.effects;

import static com.cysaza.bianjixingpad.core.MediaConfig.logError;
import static com.cysaza.bianjixingpad.core.MediaConfig.logEvent;

import android.net.Uri;

import com.cysaza.bianjixingpad.ui.activities.EffectBrowsingActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EfsInfoFetch {
	
	/**
	 * Returns null when any of goods_id, goods_name, goods_thumb, goods_down_url or shu is missing
	 * or of the wrong type, so the caller skips that entry.
	 */
	private static EffectInfo parseEffect(JSONObject object, int type) {
		EffectInfo effectInfo;

		try {
			effectInfo = new EffectInfo();

			effectInfo.type = type;
			effectInfo.goodsId = object.getInt("goods_id");
			effectInfo.name = object.getString("goods_name");
			effectInfo.thumbUrl = object.getString("goods_thumb");
			effectInfo.downloadUrl = object.getString("goods_down_url");
			// For example, a download URL ending in "pkg/a.zip" gives "a.zip".
			effectInfo.fileName = Uri.parse(effectInfo.downloadUrl).getLastPathSegment();
			effectInfo.count = object.getInt("shu");

			// The default is 100 KB (102400 bytes). It is kept when fileSize is absent or not a
			// number, such as "abc".
			int fileSize = 100 * 1024;
			try {
				String sFileSize = object.getString("fileSize");
				fileSize = Integer.parseInt(sFileSize);
			} catch (Exception e) {

			}

			effectInfo.fileSize = fileSize;

		} catch (Exception e) {
			effectInfo = null;
		}

		return effectInfo;
	}

	/**
	 * Returns "" for a 404 reply and the body text for any other status. A new client is created
	 * per call, and its connection manager is shut down in finally, also when execute throws.
	 */
	public static String httpGet(String url) throws IOException {
		logEvent("EfsInfoFetch", " getRequest url=" + url);
		HttpGet get = new HttpGet(url);
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpResponse response = client.execute(get);

			int retCode = response.getStatusLine().getStatusCode();
			logError("EfsInfoFetch", "EfsAPI getRequest, retCode=" + retCode);
			String strResult = "";
			// Only 404 is singled out. Other error statuses return their body, which the fetchers
			// then try to parse as JSON.
			if (retCode != 404) {
				strResult = EntityUtils.toString(response.getEntity());
			}

			return strResult;
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	// sortType 2: newest first, 1: most popular
	public static List fetchAnimList(int sortType, int pageIndex) throws JSONException, IOException {
		List<EffectInfo> list;
		// Fodder 19 is paired with type 1 below. The language parameter is read from the
		// activity's static field at call time.
		String baseUrl = "http://www.material-store.example/banbanfodder.php?act=info&fodder=19&page=" + pageIndex + "&language="
				+ EffectBrowsingActivity.languageIdx;
		// Sort type 2 adds newst=1, and 1 adds ren=1. Any other value adds neither flag.
		if (sortType == 2) {
			baseUrl += "&newst=1";
		}
		if (sortType == 1) {
			baseUrl += "&ren=1";
		}

		// An IOException here propagates to EffectListTask, which shows an empty list.
		String response = httpGet(baseUrl);

		if (response.equals("") || response == null) {
			list = Collections.emptyList();
		} else {
			logEvent("EfsInfoFetch", " getAnimListByPage response=" + response);

			list = new ArrayList<EffectInfo>();
			// A reply that is not a JSON array throws JSONException. Unparseable elements are only
			// skipped, so the list can be shorter than the array.
			JSONArray infoList = new JSONArray(response);

			for (int i = 0; i < infoList.length(); i++) {
				JSONObject object = infoList.getJSONObject(i);
				EffectInfo effect = parseEffect(object, 1);
				if (effect != null) {
					list.add(effect);
				}
			}
		}
		return list;
	}

	public static List fetchBorderList(int sortType, int pageIndex) throws JSONException, IOException {
		List<EffectInfo> list;
		// This is the same flow as fetchAnimList, with fodder 18 and entries tagged type 2.
		String baseUrl = "http://www.material-store.example/banbanfodder.php?act=info&fodder=18&page=" + pageIndex + "&language="
				+ EffectBrowsingActivity.languageIdx;
		if (sortType == 2) {
			baseUrl += "&newst=1";
		}
		if (sortType == 1) {
			baseUrl += "&ren=1";
		}

		String response = httpGet(baseUrl);

		if (response.equals("") || response == null) {
			list = Collections.emptyList();
		} else {
			logEvent("EfsInfoFetch", " getBorderListByPage response=" + response);

			list = new ArrayList<EffectInfo>();
			JSONArray infoList = new JSONArray(response);

			for (int i = 0; i < infoList.length(); i++) {
				JSONObject object = infoList.getJSONObject(i);
				EffectInfo effect = parseEffect(object, 2);
				if (effect != null) {
					list.add(effect);
				}
			}
		}
		return list;
	}

	public static List fetchStickerList(int sortType, int pageIndex) throws JSONException, IOException {
		List<EffectInfo> list;
		// This is the same flow as fetchAnimList, with fodder 27 and entries tagged type 3.
		String baseUrl = "http://www.material-store.example/banbanfodder.php?act=info&fodder=27&page=" + pageIndex + "&language="
				+ EffectBrowsingActivity.languageIdx;
		if (sortType == 2) {
			baseUrl += "&newst=1";
		}
		if (sortType == 1) {
			baseUrl += "&ren=1";
		}

		String response = httpGet(baseUrl);

		if (response.equals("") || response == null) {
			list = Collections.emptyList();
		} else {
			logEvent("EfsInfoFetch", " getStickerListByPage response=" + response);

			list = new ArrayList<EffectInfo>();
			JSONArray infoList = new JSONArray(response);

			for (int i = 0; i < infoList.length(); i++) {
				JSONObject object = infoList.getJSONObject(i);
				EffectInfo effect = parseEffect(object, 3);
				if (effect != null) {
					list.add(effect);
				}
			}
		}
		return list;
	}

	public static List fetchWordList(int sortType, int pageIndex) throws JSONException, IOException {
		List<EffectInfo> list;
		// This is the same flow as fetchAnimList, with fodder 94 and entries tagged type 4.
		String baseUrl = "http://www.material-store.example/banbanfodder.php?act=info&fodder=94&page=" + pageIndex + "&language="
				+ EffectBrowsingActivity.languageIdx;
		if (sortType == 2) {
			baseUrl += "&newst=1";
		}
		if (sortType == 1) {
			baseUrl += "&ren=1";
		}

		String response = httpGet(baseUrl);

		if (response.equals("") || response == null) {
			list = Collections.emptyList();
		} else {
			logEvent("EfsInfoFetch", " getWordListByPage response=" + response);

			list = new ArrayList<EffectInfo>();
			JSONArray infoList = new JSONArray(response);

			for (int i = 0; i < infoList.length(); i++) {
				JSONObject object = infoList.getJSONObject(i);
				EffectInfo effect = parseEffect(object, 4);
				if (effect != null) {
					list.add(effect);
				}
			}
		}
		return list;
	}
}
