package com.android.http;

import com.android.common.SdkLog;

import java.util.HashMap;

/**
 * Subclasses implement onResponse. run() performs the request on the calling thread.
 */
public abstract class DownloadTask implements HttpHelper.ResponseCallback, Runnable {
	public String url;
	/**
	 * Connect timeout of 10 seconds.
	 */
	public int timeout = 10 * 1000;
	protected String[] getParams;
	protected HashMap<String, String> postParams;

	public DownloadTask(String url) {
		this.url = url;
	}

	/**
	 * getParams are name, value pairs appended to the url's query.
	 */
	public DownloadTask(String url, String... getParams) {
		this.url = url;
		this.getParams = getParams;
	}

	/**
	 * postParams are sent as a form with POST.
	 */
	public DownloadTask(String url, HashMap<String, String> postParams) {
		this.url = url;
		this.postParams = postParams;
	}

	/**
	 * Sets the connect timeout in milliseconds.
	 */
	public DownloadTask setTimeOut(int timeout) {
		this.timeout = timeout;
		return this;
	}

	@Override
	public void run() {
		try {
			// A failing prepare() is reported as a failure, and the request is not sent.
			prepare();
		} catch (Exception | Error e) {
			e.printStackTrace();
			onFailure(0, e.toString());
			return;
		}

		// getParams wins over postParams. With neither, url is fetched with a plain GET.
		if (getParams != null) {
			HttpHelper.get(url, timeout, this, getParams);
		} else if (postParams != null) {
			HttpHelper.post(url, timeout, this, postParams);
		} else {
			HttpHelper.get(url, timeout, this, new String[] {});
		}
	}

	public void prepare() {

	}

	@Override
	public void onFailure(int resultCode, String message) {
		SdkLog.log("Server#Url: " + url + " \n Error: " + resultCode + "\n Exception: " + message);
	}

}
