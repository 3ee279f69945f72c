package com.support.google.ads;

import android.content.Context;

import com.support.google.AppConfig;

import java.util.HashMap;

/**
 * The rewarded video places, by name.
 */
public class VideoAd extends AdPlatform {
	/**
	 * The ad type that shows and clicks are reported with.
	 */
	public static final int TYPE = 2;

	/**
	 * Keyed by place name; a second create under the same name drops the first place from this map
	 * without destroying it.
	 */
	private static final HashMap<String, VideoAd> ads = new HashMap<String, VideoAd>();

	private VideoAd(String name) {
		super(name, TYPE);
	}

	public static VideoAd find(String name) {
		return ads.get(name);
	}

	/**
	 * A new, empty place under this name; AdManager fills it through init.
	 */
	public static VideoAd create(String name) {
		VideoAd ad = new VideoAd(name);
		ads.put(name, ad);
		return ad;
	}

	/**
	 * Destroys every unit of every place and forgets the places.
	 */
	public static void clear() {
		for ( VideoAd ad : ads.values() ) {
			ad.onDestroy();
		}
		ads.clear();
	}

	@Override
	protected AdUnit createPlatformAd(Context context, AppConfig.PlatformConfig.PlatformUnit unit) {
		// Each network unit of this place is made as the "Video" kind.
		return BaseAd.create("Video", platformName, platformId, context, unit);
	}
}
