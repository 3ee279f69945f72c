/*
 * A process-wide singleton that owns the consent object, the per-format ad registries (banner,
 * full-screen, video, native) and a master provider loaded by reflection, and forwards the app's
 * ad calls to them. Show, close and full-screen load requests are posted through SdkEnv.post,
 * while readiness queries and view lookups run on the calling thread. On its first call,
 * onResumeAds reaches initOnce, which loads the master and builds consent plus the banner,
 * full-screen and native ads through loadAds. Video ads are then built once with the Activity.
 * autoShow, backPending and exitOnBack together decide what a back press does.
 */
package com.support.google.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.android.common.SdkEnv;
import com.android.common.SdkLog;
import com.support.google.AdLifecycle;
import com.support.google.AppConfig;
import com.support.google.ads.view.style;

public class AdManager implements AdLifecycle {
	private static final AdManager INSTANCE = new AdManager();

	public void setExitOnBack(boolean v) {
		exitOnBack = v;
	}
	/**
	 * When set, the next onBackPressed finishes the activity and clears the flag.
	 */
	private boolean exitOnBack;
	public void setAutoShow(boolean v) {
		autoShow = v;
	}
	/**
	 * Set false by a full or video ad that was actually shown, so the following pending back press
	 * is absorbed instead of being forwarded to AppConfig.
	 */
	private boolean autoShow = true;

	private MasterAdProvider master;
	private ConsentManager consent;
	private boolean masterReady;
	private boolean adsLoaded;
	private boolean backPending = false;

	public static AdManager getInstance() {
		return INSTANCE;
	}

	private void initConsent(Context context) {
		try {
			SdkLog.log("Consent#create: gdpr");
			// Any failure here, whether a missing class or an exception from init, falls back to
			// DefaultConsent, so consent is never null once this returns.
			ConsentManager gdpr = Class.forName("com.support.gdpr.Consent").asSubclass(ConsentManager.class).newInstance();
			gdpr.init(context, AppConfig.getInstance().consentConfig);
			consent = gdpr;
		} catch ( Exception e ) {
			e.printStackTrace();
			consent = new DefaultConsent();
		}
	}

	public void onStart() {
	}

	@Override
	public void onDestroy() {
	}

	public void onStop() {
	}

	public final void closeBanner(final String ad) {
		SdkEnv.post(new Runnable(){
			public void run() {
				SdkLog.log("AdMaster#close banner");
				BannerAd m = BannerAd.find(ad);
				if ( m != null )
					m.close();
			}
		});
	}
	public final void showBanner(final String adName, final int position) {
		SdkEnv.post(new Runnable(){
			public void run() {
				SdkLog.log("AdMaster#show banner "+adName + " pos "+position);
				BannerAd m = BannerAd.find(adName);
				if ( m != null )
					m.show(position);
			}
		});
	}

	public final void showBannerAnimated(final String adName, final int position, final int ani) {
		SdkEnv.post(new Runnable(){
			public void run() {
				SdkLog.log("AdMaster#show banner "+adName + " pos "+position+" ani "+ani);
				BannerAd m = BannerAd.find(adName);
				if ( m != null )
					m.show(position, ani);
			}
		});
	}

	public final View getBannerView(String adName) {
		BannerAd m = BannerAd.find(adName);
		if ( m != null )
			return m.getView();
		return null;
	}

	public final void attachBannerView(String adName, View v) {
		BannerAd m = BannerAd.find(adName);
		if ( m != null )
			m.attachView(v);
	}

	public final void showFullAd(final String adName, final AdUnit.AdShowListener listener) {
		SdkEnv.post(new Runnable(){
			public void run() {
				SdkLog.log("AdMaster#show full "+adName);
				FullAd m = FullAd.find(adName);
				if ( m != null ) {
					// A true result (an ad was displayed) sets autoShow to false, and a false
					// result sets it back to true.
					autoShow = !m.showAd(listener);
				} else if ( listener != null ) {
					listener.onAdShowFails();
				}
			}
		});
	}

	public final void showFullPlaceholder(final String pid) {

		SdkEnv.post(new Runnable() {
			public void run() {
				SdkLog.log("AdMaster#show full " + pid);
			}
		});
	}

	public final void showVideoAd(final String adName, final AdUnit.AdShowListener listener) {
		SdkEnv.post(new Runnable(){
			public void run() {
				SdkLog.log("AdMaster#show video "+adName);
				VideoAd m = VideoAd.find(adName);
				if ( m != null ) {
					autoShow = !m.show(listener);
				} else if ( listener != null ){
					listener.onAdShowFails();
				}
			}
		});
	}
	/**
	 * Returns false whenever no unit is ready yet and posts a preload so that a later poll can
	 * succeed. An unknown name returns false without preloading.
	 */
	public final boolean isVideoReady(final String adName) {
		final VideoAd m = VideoAd.find(adName);
		if ( m != null ) {
			if ( m.isAnyReady() )
				return true;
			SdkEnv.post(new Runnable() {
				public void run() {
					m.preload();
				}
			});
		}
		return false;
	}
	public boolean isNativeReady(String adName) {
		NativeAdHolder m = NativeAdHolder.find(adName);
		if ( m != null ) {
			return m.isReady();
		}
		return false;
	}
	public View getNativeView(String adName, int numTries, NativeAd.NativeAdOptions option) {
		NativeAdHolder m = NativeAdHolder.find(adName);
		if ( m != null ) {
			return m.getView(numTries, option);
		}
		return null;
	}
	public View getStyledNativeView(String adName, int viewId, int maxImageHeightDP, int ratePattern, NativeAd.NativeAdOptions option, style.NativeViewOptions viewOptions) {
		NativeAdHolder m = NativeAdHolder.find(adName);
		if ( m != null ) {
			return m.getStyledView(viewId, maxImageHeightDP, ratePattern, option, viewOptions);
		}
		return null;
	}

	public void attachNativeView(String adName, View v) {
		NativeAdHolder m = NativeAdHolder.find(adName);
		if ( m != null ) {
			m.attachView(v);
		}
	}

	/**
	 * Builds consent on first use, then rebuilds each format's registry from only the enabled
	 * config entries. Video ads are rebuilt only when full is true and context is an Activity.
	 * Banner and full-screen configs may be null or empty, but videoConfigs and nativeConfigs are
	 * iterated directly and must be present.
	 */
	public void loadAds(Context context, boolean full) {
		AppConfig config = AppConfig.getInstance();
		if ( consent == null )
			initConsent(context);
		if ( full && context instanceof Activity ) {
			VideoAd.clear();
			for ( AppConfig.PlatformConfig platformConfig : config.videoConfigs.values() ) {
				if (platformConfig.enabled)
					VideoAd.create(platformConfig.name).init(context, platformConfig, consent);
			}
		}
		BannerAd.clear();
		if ( config.bannerConfigs != null && config.bannerConfigs.size() > 0 ) {
			for ( AppConfig.PlatformConfig platformConfig : config.bannerConfigs.values() ) {
				if ( platformConfig.enabled )
					BannerAd.create(platformConfig.name).init(context, platformConfig, consent);
			}
		}
		FullAd.clear();
		if ( config.fullConfigs != null && config.fullConfigs.size() > 0 ) {
			for (AppConfig.PlatformConfig platformConfig : config.fullConfigs.values()) {
				if ( platformConfig.enabled )
					FullAd.create(platformConfig.name).init(context, platformConfig, consent);
			}
		}
		NativeAdHolder.clear();
		for ( AppConfig.AdConfig adconfig : config.nativeConfigs.values() ) {
			if ( adconfig.enabled ) {
				NativeAdHolder.create(adconfig.name).init(context, adconfig, consent);
			}
		}
	}

	/**
	 * consent is set only by loadAds, so this method and requestConsentUpdate need loadAds or
	 * initOnce to have run first.
	 */
	public boolean hasConsent() {
		return consent.hasConsent();
	}

	public void requestConsentUpdate() {
		SdkEnv.post(new Runnable(){
			public void run() {
				consent.update();
			}
		});
	}

	public void onResumeAds(Activity context) {
		// initOnce runs before consent.start so that consent exists on the first resume.
		initOnce(context.getApplicationContext());
		consent.start();
		AppConfig config = AppConfig.getInstance();
		// adsLoaded keeps video ads from being rebuilt on later resumes. They are created with the
		// Activity rather than the application context.
		if ( !adsLoaded ) {
			VideoAd.clear();
			for ( AppConfig.PlatformConfig platformConfig : config.videoConfigs.values() ) {
				if (platformConfig.enabled) {
					VideoAd.create(platformConfig.name).init(context, platformConfig, consent);
				}
			}
			adsLoaded = true;
		}
	}

	/**
	 * Called only from initOnce, so a failed load leaves master null for the rest of the process.
	 * Every master-backed method then does nothing or returns false.
	 */
	private void initMaster() {
		if ( master == null ) {
			try {
				SdkLog.log("delicious#create: master");
				master = Class.forName("com.support.delicious.Master").asSubclass(MasterAdProvider.class).newInstance();
			} catch ( Exception e ) {
				e.printStackTrace();
			}
		}
	}

	public void initOnce(Context ctx) {
		// The check and the set happen under the lock, so only the first caller continues. The
		// slower setup runs outside the lock, and masterReady is already true before that setup
		// finishes.
		synchronized (this) {
			if ( !masterReady){
				masterReady = true;
			} else {
				return;
			}
		}
		initMaster();
		loadAds(ctx, false);
	}

	public void markBackPending() {
		backPending = true;
	}

	/**
	 * Example: after showFullAd displays an ad, autoShow is false. The first back press after
	 * markBackPending only resets autoShow to true, and the next pending press calls
	 * AppConfig.onBackPressed. A press with no pending mark does nothing unless exitOnBack is set.
	 */
	public void onBackPressed(Activity ctx) {
		if ( exitOnBack ) {
			exitOnBack = false;
			ctx.finish();
		} else {
			if ( backPending ) {
				backPending = false;
				if ( autoShow ) {
					AppConfig.getInstance().onBackPressed();
				} else {
					autoShow = true;
				}
			}
		}
	}

	public View getNativeViewWithView(String adName, View v, NativeAd.NativeAdOptions option) {
		NativeAdHolder m = NativeAdHolder.find(adName);
		if ( m != null ) {
			return m.getView(v, option);
		}
		return null;
	}

	public void loadNativeAd(String adName, int numTries, NativeAd.NativeAdLoadListener listener, NativeAd.NativeAdOptions option) {
		NativeAdHolder m = NativeAdHolder.find(adName);
		if ( m != null ) {
			// No view is passed here, while loadNativeAdWithView passes the view with zero tries.
			// When the name is unknown, listener must be non-null, since it is called directly.
			m.load(numTries, null, listener, option);
		} else {
			listener.onNativeAdLoadFails();
		}
	}

	public void loadNativeAdWithView(String adName, View v, NativeAd.NativeAdLoadListener listener, NativeAd.NativeAdOptions option) {
		NativeAdHolder m = NativeAdHolder.find(adName);
		if ( m != null ) {
			m.load(0, v, listener, option);
		} else {
			listener.onNativeAdLoadFails();
		}
	}

	/**
	 * Unlike the native loaders, this method accepts a null listener. An unknown name reports
	 * failure with a null unit from the posted task.
	 */
	public void loadFullAd(final String adName, final AdUnit.AdLoadListener listener) {
		SdkEnv.post(new Runnable(){
			public void run() {
				SdkLog.log("AdMaster#load full "+adName);
				FullAd m = FullAd.find(adName);
				if ( m != null ) {
					m.load(listener);
				} else if ( listener != null ){
					listener.onAdLoadFails(null);
				}
			}
		});
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public NativeAd getNativeAdInfo(String adName) {
		NativeAdHolder m = NativeAdHolder.find(adName);
		if ( m != null ) {
			return m.getNativeAd();
		}
		return null;
	}

	public boolean isBannerReady(String adName) {
		BannerAd m = BannerAd.find(adName);
		if ( m != null )
			return m.isAnyReady();
		return false;
	}

	public boolean isFullReady(String adName) {
		FullAd m = FullAd.find(adName);
		if ( m != null )
			return m.isAnyReady();
		return false;
	}

	public boolean hasIconAd() {
		if ( master != null )
			return master.hasDeliciousIconAd();
		return false;
	}

	public boolean hasVideoAd() {
		if ( master != null )
			return master.hasDeliciousVideoAd();
		return false;
	}

	public boolean hasBannerAd() {
		if ( master == null ) return false;
		return master.hasDeliciousBannerAd();
	}

	public void showIconAd(final int dp_x, final int dp_y, final int dp_size, final int max_num_try, final String wall) {
		// master is checked on the calling thread, and the posted task reads the field again when
		// it runs.
		if ( master != null ) {
			SdkEnv.post(new Runnable(){
				public void run() {
					master.showDeliciousIconAd(dp_x, dp_y, dp_size, max_num_try, wall);
				}
			});
		}
	}

	public void showBannerAd(final int dp_x, final int dp_y, final int dp_width, final int dp_height, final String wall) {
		if ( master != null ) {
			SdkEnv.post(new Runnable(){
				public void run() {
					master.showDeliciousBannerAd(dp_x, dp_y, dp_width, dp_height, wall);
				}
			});
		}
	}

	public void closeIconAd() {
		if ( master != null ) {
			SdkEnv.post(new Runnable(){
				public void run() {
					master.closeDeliciousIconAd();
				}
			});
		}
	}

	public void playVideoAd(final String wall) {
		if ( master != null ) {
			SdkEnv.post(new Runnable(){
				public void run() {
					master.showDeliciousVideoAd(wall);
				}
			});
		}
	}

	public void closeBannerAd() {
		if ( master != null ) {
			SdkEnv.post(new Runnable(){
				public void run() {
					master.closeDeliciousBannerAd();
				}
			});
		}
	}

	public boolean hasAd() {
		if ( master == null ) return false;
		return master.hasDeliciousAd();
	}
}
