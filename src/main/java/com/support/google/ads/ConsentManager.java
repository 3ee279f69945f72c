package com.support.google.ads;

import android.content.Context;

import org.json.JSONObject;

/**
 * The user's consent to personalised ads (GDPR).
 */
public interface ConsentManager {
	void init(Context context, JSONObject consentConfig);

	/**
	 * True once consent is recorded. Units get this manager through AdUnit.setConsent.
	 */
	boolean hasConsent();

	/**
	 * Runs on every resume of the game: asks for consent when there is no answer yet.
	 */
	void start();

	/**
	 * Drops the answer given, so that consent is asked again.
	 */
	void update();
}
