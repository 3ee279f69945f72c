/*
 * Serves as the base for one ad format and keeps an ordered list of ad units, one per supported
 * platform entry in its config. init fills the list through the subclass's createPlatformAd and
 * preloads when autoLoad is on. load either starts every unit at once (prefetchAll) or tries the
 * units one after another. isAnyReady and show start a load when nothing is ready, and onDestroy
 * destroys and empties the list.
 */
package com.support.google.ads;

import android.app.Activity;
import android.content.Context;

import com.android.common.SdkEnv;
import com.android.common.SdkLog;
import com.support.google.AdLifecycle;
import com.support.google.AppConfig;

import java.util.ArrayList;

public abstract class AdPlatform implements AdLifecycle {
	protected Context appContext;
	protected String platformName;
	protected int platformId;
	protected ArrayList<AdUnit> platforms = new ArrayList<AdUnit>();
	protected boolean autoLoad;
	protected ConsentManager consent;
	protected boolean prefetchAll;
	public AdPlatform(String name, int id) {
		platformName = name;
		platformId = id;
	}
	void init(Context context, AppConfig.PlatformConfig config, ConsentManager consent) {
		appContext = context.getApplicationContext();
		autoLoad = config.autoLoad;
		this.consent = consent;
		prefetchAll = config.prefetchAll;
		for ( AppConfig.PlatformConfig.PlatformUnit unit : config.units ) {
			// Every configured platform must have an entry in supportedPlatforms, since the value
			// is unboxed directly. Only a value of 1 creates a unit, and a null unit from the
			// subclass is also skipped.
			if ( AppConfig.supportedPlatforms.get(unit.platform).intValue() == 1 ) {
				AdUnit u = createPlatformAd(context, unit);
				if ( u != null ) {
					u.setConsent(consent);
					platforms.add(u);
				}
			} else {
				SdkLog.log("Ads#platform "+unit.platform+" is not supported in this device");
			}
		}
		if ( autoLoad ) {
			preload();
		}
	}
	protected abstract AdUnit createPlatformAd(Context context, AppConfig.PlatformConfig.PlatformUnit unit);

	public boolean isAnyReady() {
		for ( AdUnit unit : platforms ) {
			if ( unit.isReady() )
				return true;
		}
		// Returns false at once. The reload is posted and checks autoLoad only when it runs.
		SdkEnv.post(new Runnable(){
			public void run() {
				if ( autoLoad ) {
					load(dummyListener);
				}
			}
		});
		return false;
	}

	protected void preload() {
		load(dummyListener);
	}

	private AdUnit.AdLoadListener dummyListener = new AdUnit.AdLoadListener(){
		public void onAdLoadSuccess(AdUnit unit) {
			SdkLog.log("Ads#dummy load success "+unit);
		}
		public void onAdLoadFails(AdUnit unit) {
			SdkLog.log("Ads#dummy load fails "+unit);
		}
	};

	public void load(AdUnit.AdLoadListener listener) {
		if ( prefetchAll ) {
			loadAll(listener);
		} else {
			loadSequential(listener);
		}
	}

	/**
	 * Wraps to the start: with size 3 the indices go 0, 1, 2, 0.
	 */
	private static int nextIndex(int current , int size) {
		int next = current + 1;
		if ( next >= size ) {
			next = 0;
		}
		return next;
	}

	private int currentIndex;
	private boolean loading;
	private synchronized void loadSequential(final AdUnit.AdLoadListener listener) {
		// loading allows one sequential pass at a time, and an overlapping call fails right away
		// with a null unit. Each pass restarts at index 0, and remaining counts down the failures.
		// With 3 units that all fail, remaining goes 3, 2, 1, 0, and only then is the last unit's
		// failure reported. Any success ends the pass.
		if ( !loading ) {
			currentIndex = 0;
			loading = true;
			loadCurrent(new AdUnit.AdLoadListener(){
				int remaining = platforms.size();
			@Override
				public void onAdLoadSuccess(AdUnit unit) {
					loading = false;
					SdkLog.log("Ads#" + platformName + " load one success " + unit);
					if ( listener != null )
						listener.onAdLoadSuccess(unit);
				}

			@Override
				public void onAdLoadFails(AdUnit unit) {
					SdkLog.log("Ads#" + platformName + " load one fails " + remaining+" "+unit);
					remaining--;
					if ( remaining > 0 ) {
						loadCurrent(this);
					} else {
						loading = false;
						if ( listener != null )
							listener.onAdLoadFails(unit);
					}
				}
			});
		} else {
			SdkLog.log("Ads#"+platformName+" is loading... ignore... "+1);
			if ( listener != null )
				listener.onAdLoadFails(null);
		}
	}

	/**
	 * An empty list fails at once with a null unit, which ends the pass.
	 */
	private void loadCurrent(AdUnit.AdLoadListener listener) {
		if ( currentIndex < platforms.size() ) {
			AdUnit unit = platforms.get(currentIndex);
			// A unit that is already loaded counts as a success without starting a new load.
			if ( unit.isReady() ) {
				listener.onAdLoadSuccess(unit);
			} else {
				SdkLog.log("Ads#" + platformName + " load one start...");
				unit.load(listener, false);
			}
			currentIndex = nextIndex(currentIndex, platforms.size());
		} else {
			listener.onAdLoadFails(null);
		}
	}

	private void loadAll(final AdUnit.AdLoadListener listener) {
		SdkLog.log("Ads#"+platformName+" load all start...");
		// The first success is reported once, guarded by loaded under the lock, and later
		// successes are only logged. Failure is reported only when every unit has failed: with
		// units A, B and C, where A succeeds and B and C fail, remaining stops at 1 and no failure
		// is reported.
		AdUnit.AdLoadListener allListener = new AdUnit.AdLoadListener() {
			boolean loaded;
			private final Boolean lock = true;
			private int remaining = platforms.size();
			public void onAdLoadSuccess(AdUnit unit) {
				synchronized (lock) {
					if ( !loaded ) {
						loaded = true;
						if ( listener != null ) {
							listener.onAdLoadSuccess(unit);
						}
					}
					SdkLog.log("Ads#" + platformName + " load all success " + unit);
				}
			}

			public void onAdLoadFails(AdUnit unit) {
				SdkLog.log("Ads#" + platformName + " load all fails " + unit);
				remaining--;
				if ( remaining <= 0 ) {
					if ( listener != null )
						listener.onAdLoadFails(unit);
				}
			}
		};
		for ( AdUnit unit : platforms ) {
			if ( unit.isReady() ) {
				allListener.onAdLoadSuccess(unit);
			} else {
				unit.load(allListener, true);
			}
		}
		// With no units the loop makes no callback, so the failure is reported here directly.
		if ( platforms.isEmpty() && listener != null ) {
			listener.onAdLoadFails(null);
		}
	}

	@Override
	public void onDestroy() {
		for ( AdUnit unit : platforms ) {
			unit.destroy();
		}
		try {
			platforms.clear();
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}

	protected boolean show(final AdUnit.AdShowListener listener) {
		// The first ready unit in list order is shown. Its wrapper logs impressions and clicks,
		// and preloads after a close or a show failure when autoLoad is set. A true return means a
		// unit was asked to show.
		for ( final AdUnit unit : platforms ) {
			if ( unit.isReady() ) {
				unit.show(new AdUnit.AdShowListener(){
					@Override
					public void onAdShow() {
						unit.logImpression();
						if ( listener != null ) listener.onAdShow();
					}
					@Override
					public void onAdClosed() {
						if ( autoLoad ) {
							preload();
						}
						if ( listener != null ) listener.onAdClosed();
					}
					@Override
					public void onAdClicked() {
						unit.logClick();
						if ( listener != null ) listener.onAdClicked();
					}
					@Override
					public void onAdShowFails() {
						if ( autoLoad ) {
							preload();
						}
						if ( listener != null ) listener.onAdShowFails();
					}
					@Override
					public void onAdReward(boolean successfulView) {
						if ( listener != null ) listener.onAdReward(successfulView);
					}
				});
				Activity act = SdkEnv.getActivity();
				if ( act != null )
					act.overridePendingTransition (android.R.anim.fade_in, android.R.anim.fade_out);
				return true;
			}
		}
		// With nothing ready, the caller receives onAdShowFails synchronously before false is
		// returned.
		if ( autoLoad ) {
			load(dummyListener);
		}
		if ( listener != null ) listener.onAdShowFails();
		return false;
	}
}
