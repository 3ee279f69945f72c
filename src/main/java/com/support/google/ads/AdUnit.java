package com.support.google.ads;

/**
 * One ad of one network for one place. AdPlatform holds a list of these and tries them in order.
 */
public interface AdUnit {
	boolean isReady();

	/**
	 * all is true when every unit of the place loads at once, false in a sequential pass.
	 */
	void load(AdLoadListener listener, boolean all);

	/**
	 * BannerAd calls this only on units whose isReady is true; a unit that is not ready reports
	 * onAdShowFails.
	 */
	void show(AdShowListener listener);

	void destroy();

	void setConsent(ConsentManager consent);

	void logImpression();

	void logClick();

	interface AdLoadListener {
		void onAdLoadSuccess(AdUnit unit);

		void onAdLoadFails(AdUnit unit);
	}

	interface AdShowListener {
		void onAdShow();

		void onAdClosed();

		void onAdClicked();

		void onAdShowFails();

		void onAdReward(boolean successfulView);
	}
}
