package com.support.google.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.common.SdkEnv;
import com.android.common.SdkLog;
import com.support.google.AppConfig;

/**
 * What every network's unit shares: its context and config unit, the consent, and the place and ad
 * type it serves, which its shows and clicks are reported with.
 */
public abstract class BaseAd implements AdUnit {
	protected Context context;
	protected AppConfig.PlatformConfig.PlatformUnit platformUnit;
	protected ConsentManager consent;
	/**
	 * place and type are set only by create, and tag every show and click this unit reports.
	 */
	String place;
	int type;

	/**
	 * Builds the unit com.support.&lt;platform&gt;.&lt;kind&gt; by name; null when this build has
	 * no such class.
	 */
	static AdUnit create(String kind, String place, int type, Context context, AppConfig.PlatformConfig.PlatformUnit unit) {
		try {
			SdkLog.log("Ads#create " + unit.platform + " " + kind + " for " + place);
			// The platform "facebook" and kind "Native" give com.support.facebook.Native. The
			// class must extend BaseAd and have a public no-argument constructor.
			BaseAd ad = Class.forName("com.support." + unit.platform + "." + kind).asSubclass(BaseAd.class).newInstance();
			// Set before init, so a subclass's init can already read them.
			ad.place = place;
			ad.type = type;
			ad.init(context, unit);
			return ad;
		} catch ( Exception e ) {
			e.printStackTrace();
			// Callers get null for a network this build lacks, or for any failure in init.
			return null;
		}
	}

	public void init(Context context, AppConfig.PlatformConfig.PlatformUnit unit) {
		this.context = context;
		this.platformUnit = unit;
	}

	@Override
	public void setConsent(ConsentManager consent) {
		this.consent = consent;
	}

	/**
	 * Command 1 carries (platform, place, type).
	 */
	@Override
	public void logImpression() {
		// Needs platformUnit, so the unit must have been built through create or init.
		SdkEnv.sendEvent(1, platformUnit.platform, place, type);
	}

	/**
	 * Command 2 carries (place, platform, type), the other order than command 1.
	 */
	@Override
	public void logClick() {
		SdkEnv.sendEvent(2, place, platformUnit.platform, type);
	}

	/**
	 * The activity's lifecycle, for networks that need it; the others leave these as they are.
	 */
	public void onResume(Activity activity) {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onStart() {
	}

	public void onPause() {
	}

	public void onStop() {
	}
}
