package com.support.google.ads;

import android.content.Context;

import com.android.cache.FileCache;
import com.android.common.SdkLog;

import org.json.JSONObject;

/**
 * Used when the build has no consent form: the app's own terms stand for consent, recorded at the
 * next start after each reset. The answer is kept in the cache, so it outlives the process.
 */
public class DefaultConsent implements ConsentManager {
	/**
	 * The key's presence is the answer. The stored time in milliseconds is not read back.
	 */
	private static final String KEY = "_sdk_consent_";

	/**
	 * consentConfig is not used; there is no form to configure.
	 */
	@Override
	public void init(Context context, JSONObject consentConfig) {
	}

	@Override
	public boolean hasConsent() {
		return FileCache.getInstance().hasFile(KEY, false);
	}

	@Override
	public void start() {
		if ( !hasConsent() ) {
			SdkLog.log("Consent#default: granted by the app's terms");
			// Once recorded, start does nothing until update removes the key.
			FileCache.getInstance().put(KEY, String.valueOf(System.currentTimeMillis()));
		}
	}

	@Override
	public void update() {
		SdkLog.log("Consent#default: reset");
		FileCache.getInstance().remove(KEY);
	}
}
