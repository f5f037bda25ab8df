/*
 * Sends HTTP requests, each through a fresh Apache client from createClient with DEFAULT_PROXY set
 * from ProxyHelper.getProxy(), and returns response bodies as UTF-8 text. execute and
 * executeWithCode put parameters in the query for GET or in a form body for POST, and they turn an
 * unexpected status into a RequestException. postFile sends raw bytes and answers only true or
 * false. Each client's connection manager is shut down in finally, after the body has been read.
 */
package com.cysaza.bianjixingpad.upload.http;

import com.cysaza.bianjixingpad.core.MediaConfig;
import com.cysaza.bianjixingpad.share.oauth.OAuthUtil;
import com.cysaza.bianjixingpad.share.oauth.RequestException;
import com.cysaza.bianjixingpad.share.oauth.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONObject;

public class HttpManager {

	/**
	 * Computed once when the class loads, so both boundary strings below share the same value.
	 */
	private final static String boundary = randomBoundary();

	private final static String boundaryStart = "-----------------------------"
			+ boundary;

	private final static String boundaryEnd = "-----------------------------"
			+ boundary + "--";

	// Builds an 11-character string from the current time, used as a multipart boundary
	static String randomBoundary() {
		StringBuffer randomStr = new StringBuffer();
		for (int j = 1; j < 12; j++) {
			long acsiiNum = System.currentTimeMillis() + j;
			if (acsiiNum % 3 == 0L) {
				// The casts bind before % 9: the low 16 bits become a char, % 9 turns it into an
				// int, and append(int) writes one decimal digit; 999 gives 999 % 9 = 0, appending
				// "0".
				randomStr.append((char) (int) acsiiNum % 9);
			} else {
				if (acsiiNum % 3 == 1L) {
					// Remainder 1 maps to capitals 65..90: 1000 % 26 = 12, and 12 + 65 = 77 gives
					// 'M'. Remainder 2 below maps the same way onto lowercase letters from 97.
					acsiiNum = acsiiNum % 26 + 65;
					randomStr.append((char) (int) acsiiNum);
				} else {
					acsiiNum = acsiiNum % 26 + 97;
					randomStr.append((char) (int) acsiiNum);
				}
			}
		}
		return randomStr.toString();
	}

	
	/**
	 * Joins the pairs in index order as key=value with & between, passing only the values through
	 * OAuthUtil.encode; keys go in raw, and empty params give "". postFile uses this for its query
	 * string.
	 */
	private static String buildQuery(final RequestParams params) {
		String mQueryStr = "";
		for (int k = 0; k < params.size(); k++) {
			final String key = params.keyAt(k);
			final String value = params.valueAt(k);
			if (k == 0) {
				mQueryStr += key + "=" + OAuthUtil.encode(value);
			} else {
				mQueryStr += "&" + key + "=" + OAuthUtil.encode(value);
			}
		}
		return mQueryStr;
	}
	
	/**
	 * Sends GET, POST or DELETE and returns the body of a 200 response. Any other status throws a
	 * RequestException carrying the server's error text and the status, and an IOException is
	 * wrapped in one. DELETE sends no parameters.
	 */
	public static String execute(final String url, final String method,
			RequestParams mParams) throws RequestException {
		MediaConfig.logEvent("HttpManager", "openUrl s, url="+url+", method="+method);
		HttpUriRequest req = null;
		HttpClient mHttpClient = null;
		try {
			mHttpClient = createClient();
			mHttpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, ProxyHelper.getProxy());
			if (method.equals("GET")) {
				String requrl = url + "?" + OAuthUtil.encodeUrl(mParams);
				
				MediaConfig.logEvent("HttpManager", "openUrl requrl="+url);
				req = new HttpGet(requrl);
			} else if (method.equals("POST")) {
				req = new HttpPost(url);
				// content-type is a pseudo parameter: it is removed from the caller's
				// RequestParams and sent as the header instead, so the same object reused for
				// another POST falls back to form encoding.
				String contentType = mParams.get("content-type");
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				if (contentType != null) {
					mParams.remove("content-type");
					req.setHeader("Content-Type", contentType);
				} else {
					req.setHeader("Content-Type", "application/x-www-form-urlencoded");
				}
				String postParam = OAuthUtil.encodeUrl(mParams);
				bos.write(postParam.getBytes("UTF-8"));
				byte[] retArr = bos.toByteArray();
				bos.close();
				((HttpPost) req).setEntity(new ByteArrayEntity(retArr));
			} else if (method.equals("DELETE")) {
				req = new HttpDelete(url);
			}
			HttpResponse rsp = mHttpClient.execute(req);
			MediaConfig.logEvent("HttpManager", "openUrl response="+rsp);
			int statuCode = rsp.getStatusLine().getStatusCode();
			// Error text is picked in order: error.message when error is an object, else the error
			// string, else the raw body; a body that isn't JSON is used whole.
			if (statuCode != 200) {
				String errBody = readBody(rsp);
				String msg = errBody;
				try {
					JSONObject json = new JSONObject(errBody);
					JSONObject error = json.optJSONObject("error");
					if (error == null) {
						msg = json.optString("error");
						if (msg == null || msg.equals("")) {
							msg = errBody;
						}
					} else {
						msg = error.optString("message");
						if (msg == null || msg.equals("")) {
							msg = errBody;
						}
					}
				} catch (Exception e) {
				}
				throw new RequestException(msg, statuCode);
			}
			String retStr = readBody(rsp);
			MediaConfig.logEvent("HttpManager", "openUrl e");
			return retStr;
		} catch (IOException e) {
			throw new RequestException(e);
		} finally {
			if (mHttpClient != null) {
				mHttpClient.getConnectionManager().shutdown();
			}
		}
	}

	/**
	 * Same as execute except that the expected status is retCode, GET may have null params, there
	 * is no DELETE branch, and a mismatched status puts the raw, unparsed body in the exception.
	 */
	public static String executeWithCode(final String url, final String method,
			RequestParams mParams, int retCode) throws RequestException {
		MediaConfig.logEvent("HttpManager", "openUrl s, url="+url+", method="+method+", retCode="+retCode);
		HttpUriRequest req = null;
		HttpClient mHttpClient = null;
		try {
			mHttpClient = createClient();
			mHttpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, ProxyHelper.getProxy());
			if (method.equals("GET")) {
				String requrl = url;
				if (mParams != null) {
					requrl += "?" + OAuthUtil.encodeUrl(mParams);
				}
				MediaConfig.logEvent("HttpManager", "openUrl requrl="+url);
				req = new HttpGet(requrl);
			} else if (method.equals("POST")) {
				req = new HttpPost(url);
				String contentType = mParams.get("content-type");
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				if (contentType != null) {
					mParams.remove("content-type");
					req.setHeader("Content-Type", contentType);
				} else {
					req.setHeader("Content-Type", "application/x-www-form-urlencoded");
				}
				
				String postParam = OAuthUtil.encodeUrl(mParams);
				bos.write(postParam.getBytes("UTF-8"));
				
				byte[] retArr = bos.toByteArray();
				bos.close();
				((HttpPost) req).setEntity(new ByteArrayEntity(retArr));
			}
			HttpResponse rsp = mHttpClient.execute(req);
			int statuCode = rsp.getStatusLine().getStatusCode();
			if (statuCode != retCode) {
				String errBody = readBody(rsp);
				String msg = errBody;
				throw new RequestException(msg, statuCode);
			}
			String retStr = readBody(rsp);
			MediaConfig.logEvent("HttpManager", "openUrl e");
			return retStr;
		} catch (IOException e) {
			throw new RequestException(e);
		} finally {
			if (mHttpClient != null) {
				mHttpClient.getConnectionManager().shutdown();
			}
		}
	}
	
	/**
	 * Reads the whole entity, ungzipping it when Content-Encoding contains gzip in any case, and
	 * always decodes as UTF-8 whatever charset the response names. If the content was already
	 * consumed, the IllegalStateException is swallowed and "" is returned.
	 */
	private static String readBody(HttpResponse response) throws IOException {
		String body = "";
		HttpEntity entity = response.getEntity();
		try {
			InputStream ins = entity.getContent();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			Header contentEncoding = response
					.getFirstHeader("Content-Encoding");
			if (contentEncoding != null
					&& contentEncoding.getValue().toLowerCase().indexOf("gzip") > -1) {
				ins = new GZIPInputStream(ins);
			}
			int i = -1;
			byte[] bearr = new byte[512];
			while ((i = ins.read(bearr)) != -1) {
				bos.write(bearr, 0, i);
			}
			body = new String(bos.toByteArray(), "UTF-8");
		} catch (IllegalStateException e) {
		}
		return body;
	}
	
	/**
	 * Posts the first postLen bytes of srcArr as a binary/octet-stream body, with params in the
	 * query from buildQuery, and appends the response body to retStr. It returns true for any HTTP
	 * status once a reply is read, and false on any exception, including a postLen beyond srcArr's
	 * length.
	 */
	public static boolean postFile(final String url,
			final RequestParams mParams, final byte[] srcArr, final int postLen,
			StringBuilder retStr) {
		boolean bret = false;
		HttpUriRequest req = null;

		String requrl = url + "?" + buildQuery(mParams);
		HttpClient mHttpClient = null;
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			bos.write(srcArr, 0, postLen);
			byte[] retArr = bos.toByteArray();
			bos.close();
			mHttpClient = createClient();
			mHttpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, ProxyHelper.getProxy());
			req = new HttpPost(requrl);
			req.setHeader("content-type", "binary/octet-stream");
			((HttpPost) req).setEntity(new ByteArrayEntity(retArr));
			HttpResponse rsp = mHttpClient.execute(req);
			String retStr2 = readBody(rsp);
			retStr.append(retStr2);
			bret = true;
		} catch (Exception e) {
			bret = false;
		} finally {
			if (mHttpClient != null) {
				mHttpClient.getConnectionManager().shutdown();
			}
		}
		return bret;
	}
	
	/**
	 * Builds a client with a thread-safe connection manager for http on 80 and https on 443, the
	 * latter using the standard SSLSocketFactory. If setup throws, a plain DefaultHttpClient with
	 * library defaults is returned.
	 */
	private static HttpClient createClient() {
		HttpClient result;
		try {
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, 10 * 1000);
			HttpConnectionParams.setSoTimeout(params,10 * 1000);
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");

			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			registry.register(new Scheme("https", sf, 443));

			ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);
			
			// These overwrite the 10 s values on the same params object before the client is
			// built, so the timeouts in force are 5 s to connect and 20 s per read.
			HttpConnectionParams.setConnectionTimeout(params, 5000);
			HttpConnectionParams.setSoTimeout(params, 20000);
			
			result = new DefaultHttpClient(ccm, params);
		} catch (Exception e) {
			result = new DefaultHttpClient();
		}
		return result;
	}
}
