/*
 * Sends GET and form-POST requests over HttpURLConnection and reports each outcome to a
 * ResponseCallback instead of returning or throwing. get adds query pairs to the URL, post writes
 * them as a form body through sendForm, and both first install a fresh TLS socket factory for
 * https URLs. A 200 hands the open connection to onResponse, a 301 or 302 repeats the request
 * against the Location header, any other status goes to onFailure with that status, and any thrown
 * Exception or Error goes to onFailure with code 0.
 */
package com.android.http;

import com.android.common.SdkLog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class HttpHelper {
	static {
		HttpURLConnection.setFollowRedirects(true);
	}

	private static String appendParams(String url, String... params) throws IOException {
		StringBuilder builder = new StringBuilder(url);
		builder.append(url.contains("?") ? "&" : "?");
		for (int i = 0; i < params.length; i += 2) {
			builder.append(URLEncoder.encode(params[i], "UTF-8"));
			builder.append("=");
			builder.append(URLEncoder.encode(String.valueOf(params[i + 1]), "UTF-8"));
			builder.append("&");
		}
		builder.deleteCharAt(builder.length() - 1);
		return builder.toString();
	}

	/**
	 * Returns null for an empty map so no body is written. Pair order follows HashMap iteration
	 * and names and values are form-encoded as UTF-8.
	 */
	private static String buildQuery(HashMap<String, String> postParams) throws IOException {
		if (postParams.size() > 0) {
			StringBuilder builder = new StringBuilder();
			for (String key : postParams.keySet()) {
				String value = postParams.get(key);
				builder.append(URLEncoder.encode(key, "UTF-8"));
				builder.append("=");
				builder.append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
				builder.append("&");
			}
			builder.deleteCharAt(builder.length() - 1);
			return builder.toString();
		} else {
			return null;
		}
	}

	/**
	 * Runs before every https request and replaces the process-wide default factory used by all
	 * later HttpsURLConnections. If setup throws, the failure is only printed and the request goes
	 * on with whatever factory is already in place.
	 */
	private static void installDefaultSsl() {
		SSLContext sc;
		try {
			sc = SSLContext.getInstance("TLS");
			// platform trust managers; certificates and host names are verified
			sc.init(null, null, new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void post(String url, int timeout, ResponseCallback callback, HashMap<String, String> postParams) {
		HttpURLConnection urlConnection = null;
		try {
			SdkLog.log("Http#post url: " + url);
			URL httpurl = new URL(url);
			if (url.startsWith("https")) {
				installDefaultSsl();
			}
			urlConnection = (HttpURLConnection) httpurl.openConnection();
			urlConnection.setConnectTimeout(timeout);
			urlConnection.setRequestMethod("POST");
			sendForm(postParams, urlConnection);
			// getResponseCode blocks until the status line arrives. The timeout set above limits
			// only the connect step, not reading.
			int resultCode = urlConnection.getResponseCode();
			if (resultCode == HttpURLConnection.HTTP_OK) {
				if (callback != null) {
					// The connection is still open here and is disconnected by the finally block
					// once onResponse returns, so the body must be read inside the callback. An
					// IOException the callback throws is also reported, through onFailure(0, ...).
					callback.onResponse(urlConnection);
				}
			} else if (resultCode == HttpURLConnection.HTTP_MOVED_PERM || resultCode == HttpURLConnection.HTTP_MOVED_TEMP) {// 重定向
				final String location = urlConnection.getHeaderField("Location");
				urlConnection.disconnect();
				// Cleared so the finally block does not disconnect again after the nested request,
				// which opens and closes its own connection.
				urlConnection = null;
				post(location, timeout, callback, postParams);
			} else {
				if (callback != null) {
					callback.onFailure(resultCode, urlConnection.getResponseMessage());
				}
			}
		} catch (Exception | Error e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onFailure(0, e.toString());
			}
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
	}

	public static void get(String url, int timeout, ResponseCallback callback, String... getParams) {
		HttpURLConnection urlConnection = null;
		try {
			// A one-element array is ignored, and an empty array leaves the URL unchanged.
			if (getParams != null && getParams.length > 1) {
				url = appendParams(url, getParams);
			}

			SdkLog.log("Http#get url: " + url);
			URL httpurl = new URL(url);
			if (url.startsWith("https")) {
				installDefaultSsl();
			}
			urlConnection = (HttpURLConnection) httpurl.openConnection();
			urlConnection.setConnectTimeout(timeout);
			urlConnection.setRequestMethod("GET");
			urlConnection.connect();
			int resultCode = urlConnection.getResponseCode();
			if (resultCode == HttpURLConnection.HTTP_OK) {
				if (callback != null) {
					callback.onResponse(urlConnection);
				}
			} else if (resultCode == HttpURLConnection.HTTP_MOVED_PERM || resultCode == HttpURLConnection.HTTP_MOVED_TEMP) {// 重定向
				// The Location URL already carries the query, so getParams are not appended again.
				final String location = urlConnection.getHeaderField("Location");
				urlConnection.disconnect();
				urlConnection = null;
				get(location, timeout, callback);
			} else {
				if (callback != null) {
					callback.onFailure(resultCode, urlConnection.getResponseMessage());
				}
			}

		} catch (Exception | Error e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onFailure(0, e.toString());
			}
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
	}

	/**
	 * Request properties and setDoOutput must be set before connect(), because a connected
	 * HttpURLConnection rejects changes to them. A null or empty map still sends the POST, with no
	 * body. After URL-encoding the body is plain ASCII, so getBytes() yields the same bytes under
	 * any ASCII-based default charset.
	 */
	private static void sendForm(HashMap<String, String> postParams, HttpURLConnection urlConnection) throws IOException {
		urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		urlConnection.setRequestProperty("charset", "utf-8");
		urlConnection.setRequestProperty("User-Agent",
				"Mozilla/5.0 (Macintosh; Intel Mac OS X 10_12_0) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/53.0.2785.143 Safari/537.36");
		urlConnection.setUseCaches(false);
		urlConnection.setDoOutput(true);
		urlConnection.setDoInput(true);
		urlConnection.connect();
		if (postParams != null) {
			String queryString = buildQuery(postParams);
			if (queryString != null) {
				OutputStream out = urlConnection.getOutputStream();
				out.write(queryString.getBytes());
				out.close();
			}

		}

	}

	/**
	 * onResponse is called only for status 200. onFailure receives the HTTP status and message for
	 * other codes, or 0 and the exception text when something was thrown.
	 */
	public interface ResponseCallback {
		void onResponse(HttpURLConnection urlConnection) throws IOException;

		void onFailure(int resultCode, String message);
	}
}
