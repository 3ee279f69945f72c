package com.support.google.ads;

import android.content.Context;

import com.support.google.AppConfig;

import java.util.HashMap;

/**
 * The interstitial places, by name.
 */
public class FullAd extends AdPlatform {
	/**
	 * The ad type that shows and clicks are reported with.
	 */
	public static final int TYPE = 1;

	/**
	 * Places by name. create under a name already used replaces the entry in this map.
	 */
	private static final HashMap<String, FullAd> ads = new HashMap<String, FullAd>();

	private FullAd(String name) {
		super(name, TYPE);
	}

	public static FullAd find(String name) {
		return ads.get(name);
	}

	/**
	 * A new, empty place under this name; AdManager fills it through init.
	 */
	public static FullAd create(String name) {
		FullAd ad = new FullAd(name);
		ads.put(name, ad);
		return ad;
	}

	/**
	 * Destroys every unit of every place and forgets the places.
	 */
	public static void clear() {
		for ( FullAd ad : ads.values() ) {
			// Each place destroys its units before the map forgets it.
			ad.onDestroy();
		}
		ads.clear();
	}

	@Override
	protected AdUnit createPlatformAd(Context context, AppConfig.PlatformConfig.PlatformUnit unit) {
		// The kind "Full" makes com.support.<platform>.Full. A network without that class gives
		// null.
		return BaseAd.create("Full", platformName, platformId, context, unit);
	}

	/**
	 * True when a unit was ready and is showing; false after telling the listener the show failed.
	 */
	public boolean showAd(AdUnit.AdShowListener listener) {
		return show(listener);
	}
}
