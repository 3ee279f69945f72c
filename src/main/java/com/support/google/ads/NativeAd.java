package com.support.google.ads;

import android.view.View;

/**
 * One loaded native ad of one network: the details a view shows, and the view the network watches
 * for the impression and the clicks, which reach the listener given to show. NativeAdHolder makes
 * one unit for each load.
 */
public abstract class NativeAd extends BaseAd {
	/**
	 * Any of these texts and URLs may be null; NativeAdHolder then shows an empty text and skips
	 * the image.
	 */
	public String title;
	public String body;
	public String callToAction;
	public String iconUrl;
	public String coverUrl;
	/**
	 * Stars out of 5, 0 when the network gives none.
	 */
	public float rating;

	/**
	 * A tap on the view is the ad's click, and the view on screen its impression.
	 */
	public abstract void registerView(View view);

	/**
	 * The ad's click, for a game that draws the ad itself.
	 */
	public abstract void performClick();

	/**
	 * How a view is made for an ad: the layout inflated for it and who hears its clicks.
	 */
	public static class NativeAdOptions {
		/**
		 * A layout given this way is tagged with its id, so a later view of the same layout may
		 * reuse a view given back through attachView.
		 */
		public int layoutId;
		/**
		 * May be null; the click still reaches the network and is logged.
		 */
		public View.OnClickListener clickListener;

		public NativeAdOptions(int layoutId, View.OnClickListener clickListener) {
			this.layoutId = layoutId;
			this.clickListener = clickListener;
		}
	}

	public interface NativeAdLoadListener {
		/**
		 * view shows the ad that was loaded.
		 */
		void onNativeAdLoadSuccess(View view);

		/**
		 * Heard when every attempt of the load has failed.
		 */
		void onNativeAdLoadFails();
	}
}
