package com.support.google.ads;

/**
 * House ads of the config's other apps (AppConfig.apps / moreApps), made by name in
 * AdManager.initMaster. Sizes and positions are in dp.
 */
public interface MasterAdProvider {
	boolean hasDeliciousAd();

	boolean hasDeliciousIconAd();

	/**
	 * Position and size are in dp, as for the banner; max_num_try and wall are passed on as the
	 * caller gives them.
	 */
	void showDeliciousIconAd(int dp_x, int dp_y, int dp_size, int max_num_try, String wall);

	void closeDeliciousIconAd();

	boolean hasDeliciousBannerAd();

	void showDeliciousBannerAd(int dp_x, int dp_y, int dp_width, int dp_height, String wall);

	void closeDeliciousBannerAd();

	boolean hasDeliciousVideoAd();

	void showDeliciousVideoAd(String wall);
}
