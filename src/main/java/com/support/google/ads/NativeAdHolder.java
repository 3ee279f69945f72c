package com.support.google.ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.cache.FileCache;
import com.android.cache.UnitUtil;
import com.android.client.R;
import com.android.common.SdkEnv;
import com.android.common.SdkLog;
import com.support.google.AdLifecycle;
import com.support.google.AppConfig;
import com.support.google.ads.view.style;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The native ad places, by name. A place keeps a loaded ad until a view takes it: the ad's details
 * are bound into the view and the network watches the view. Each load makes a new unit
 * com.support.&lt;platform&gt;.Native, with the place's name as the placement.
 */
public class NativeAdHolder implements AdLifecycle {
	/**
	 * The ad type that shows and clicks are reported with.
	 */
	public static final int TYPE = 5;

	/**
	 * A create under a name in use replaces the place in this map without destroying the old one's
	 * ads.
	 */
	private static final HashMap<String, NativeAdHolder> holders = new HashMap<String, NativeAdHolder>();

	private final String name;
	private Context appContext;
	private ConsentManager consent;
	/**
	 * One unit per network marked 1 in supportedPlatforms, each with the place's name as its
	 * placement.
	 */
	private final ArrayList<AppConfig.PlatformConfig.PlatformUnit> units = new ArrayList<AppConfig.PlatformConfig.PlatformUnit>();
	/**
	 * Loaded ads that no view has taken yet, oldest first.
	 */
	private final ArrayList<NativeAd> ads = new ArrayList<NativeAd>();
	/**
	 * Views given back through attachView, made again with the next ad of the same layout.
	 */
	private final ArrayList<View> recycled = new ArrayList<View>();
	/**
	 * True while a prefetch load runs, so at most one prefetch is in flight per place.
	 */
	private boolean prefetching;

	private NativeAdHolder(String name) {
		this.name = name;
	}

	public static NativeAdHolder find(String name) {
		return holders.get(name);
	}

	public static NativeAdHolder create(String name) {
		NativeAdHolder holder = new NativeAdHolder(name);
		holders.put(name, holder);
		return holder;
	}

	public static void clear() {
		for ( NativeAdHolder holder : holders.values() ) {
			holder.onDestroy();
		}
		holders.clear();
	}

	/**
	 * The place loads from every network this build supports, and starts with one ad loaded.
	 */
	void init(Context context, AppConfig.AdConfig config, ConsentManager consent) {
		appContext = context.getApplicationContext();
		this.consent = consent;
		for ( Map.Entry<String, Integer> platform : AppConfig.supportedPlatforms.entrySet() ) {
			if ( platform.getValue().intValue() == 1 ) {
				AppConfig.PlatformConfig.PlatformUnit unit = new AppConfig.PlatformConfig.PlatformUnit();
				unit.platform = platform.getKey();
				unit.placementId = config.name;
				units.add(unit);
			}
		}
		// One attempt per network, so the place usually has an ad before the first view asks.
		prefetch(1);
	}

	/**
	 * A false answer starts a load on the main thread, so asking again later may find an ad.
	 */
	public boolean isReady() {
		return getNativeAd() != null;
	}

	/**
	 * The ad the next view takes, null when there is none. Ads destroyed meanwhile (a game's
	 * closeNativeAd) are dropped here.
	 */
	public synchronized NativeAd getNativeAd() {
		// Ads destroyed since they were loaded are dropped, so no view is given a dead ad.
		for ( Iterator<NativeAd> it = ads.iterator(); it.hasNext(); ) {
			if ( !it.next().isReady() )
				it.remove();
		}
		if ( ads.isEmpty() ) {
			// The load starts later on the main thread, not inside this lock on whatever thread
			// asked.
			SdkEnv.post(new Runnable() {
				public void run() {
					prefetch(1);
				}
			});
			return null;
		}
		return ads.get(0);
	}

	private synchronized NativeAd take() {
		NativeAd ad = getNativeAd();
		// Removed so that no two views are given the same ad.
		if ( ad != null )
			ads.remove(ad);
		return ad;
	}

	/**
	 * Loads one ad to wait for a view, unless one waits or is loading already.
	 */
	private synchronized void prefetch(int numTries) {
		if ( prefetching || !ads.isEmpty() )
			return;
		prefetching = true;
		// Attempts are numTries times the networks: numTries 2 with 3 networks gives 6 attempts,
		// cycling a, b, c, a, b, c. A numTries of 0 or less counts as 1. With no networks there
		// are 0 attempts, and the load fails at once.
		loadAd(0, Math.max(numTries, 1) * units.size(), new AdUnit.AdLoadListener() {
			public void onAdLoadSuccess(AdUnit unit) {
				synchronized (NativeAdHolder.this) {
					prefetching = false;
					ads.add((NativeAd) unit);
				}
			}

			public void onAdLoadFails(AdUnit unit) {
				// Clearing the flag lets the next prefetch try again.
				prefetching = false;
			}
		});
	}

	/**
	 * Each attempt makes a new unit of the next network in turn; the listener hears the first
	 * success, or the failure of the last attempt.
	 */
	private void loadAd(final int attempt, final int attempts, final AdUnit.AdLoadListener listener) {
		// This check comes before the modulo below, so an empty unit list never divides by zero.
		if ( attempt >= attempts ) {
			SdkLog.log("Ads#native " + name + " load fails");
			listener.onAdLoadFails(null);
			return;
		}
		AdUnit unit = BaseAd.create("Native", name, TYPE, appContext, units.get(attempt % units.size()));
		// A null unit, or one that is not native, counts as a failed attempt without any load.
		if ( !(unit instanceof NativeAd) ) {
			loadAd(attempt + 1, attempts, listener);
			return;
		}
		unit.setConsent(consent);
		unit.load(new AdUnit.AdLoadListener() {
			public void onAdLoadSuccess(AdUnit unit) {
				SdkLog.log("Ads#native " + name + " load success " + unit);
				listener.onAdLoadSuccess(unit);
			}

			public void onAdLoadFails(AdUnit unit) {
				// The failed unit is destroyed before the next network is tried.
				unit.destroy();
				loadAd(attempt + 1, attempts, listener);
			}
		}, false);
	}

	/**
	 * A view of the layout of option with the waiting ad, null when none waits; numTries is how
	 * often each network is asked for the next ad.
	 */
	public View getView(int numTries, NativeAd.NativeAdOptions option) {
		// The ad is taken first, so the prefetch below sees an empty list and loads a replacement.
		NativeAd ad = take();
		// numTries affects only this replacement load, not the ad shown now.
		prefetch(numTries);
		if ( ad == null )
			return null;
		return bind(ad, inflate(option.layoutId, true), option);
	}

	/**
	 * The waiting ad bound into v instead of the ad it showed; null when none waits.
	 */
	public View getView(View v, NativeAd.NativeAdOptions option) {
		NativeAd ad = take();
		prefetch(1);
		if ( ad == null )
			return null;
		return bind(ad, v, option);
	}

	/**
	 * Like getView, from layout viewId: the cover is at most maxImageHeightDP high, the rating
	 * shows in ratePattern stars (0 hides it), and viewOptions colours the view.
	 */
	public View getStyledView(int viewId, int maxImageHeightDP, int ratePattern, NativeAd.NativeAdOptions option, style.NativeViewOptions viewOptions) {
		NativeAd ad = take();
		prefetch(1);
		if ( ad == null )
			return null;
		// Styled views are inflated without a layout tag, so attachView never recycles them.
		View view = bind(ad, inflate(viewId, false), option);
		ImageView cover = view.findViewById(R.id.native_ad_cover);
		if ( cover != null && maxImageHeightDP > 0 ) {
			cover.setAdjustViewBounds(true);
			// dp to pixels: 120 dp with a dpSize of 2.0 gives 240 px.
			cover.setMaxHeight((int) (maxImageHeightDP * UnitUtil.getInstance().dpSize));
		}
		RatingBar rating = view.findViewById(R.id.native_ad_rating);
		if ( rating != null ) {
			if ( ratePattern > 0 ) {
				rating.setNumStars(ratePattern);
				// The network's rating is out of 5: 4.5 shown with ratePattern 10 gives 9 of 10
				// stars.
				rating.setRating(ad.rating * ratePattern / 5f);
			} else {
				rating.setVisibility(View.GONE);
			}
		}
		if ( viewOptions != null )
			style.apply(view, viewOptions);
		return view;
	}

	/**
	 * Takes back a view this place gave: its ad is destroyed and it leaves the game's layout.
	 */
	public void attachView(View v) {
		// Destroying the ad first means later taps on the view are no longer counted as clicks.
		release(v);
		if ( v.getParent() instanceof ViewGroup )
			((ViewGroup) v.getParent()).removeView(v);
		// Only views tagged by a reusable inflate are recycled; the contains check keeps a view
		// that is given back twice from being listed twice.
		if ( v.getTag(R.id.native_ad_layout) != null && !recycled.contains(v) )
			recycled.add(v);
	}

	/**
	 * With v null the ad is bound into a view of the layout of option. The listener hears the
	 * waiting ad at once, else the ad of a new load.
	 */
	public void load(int numTries, final View v, final NativeAd.NativeAdLoadListener listener, final NativeAd.NativeAdOptions option) {
		NativeAd ad = take();
		if ( ad != null ) {
			prefetch(1);
			listener.onNativeAdLoadSuccess(bind(ad, v != null ? v : inflate(option.layoutId, true), option));
			return;
		}
		// On this path nothing is prefetched; the new ad goes straight to the listener and never
		// waits in ads.
		loadAd(0, Math.max(numTries, 1) * units.size(), new AdUnit.AdLoadListener() {
			public void onAdLoadSuccess(AdUnit unit) {
				listener.onNativeAdLoadSuccess(bind((NativeAd) unit, v != null ? v : inflate(option.layoutId, true), option));
			}

			public void onAdLoadFails(AdUnit unit) {
				listener.onNativeAdLoadFails();
			}
		});
	}

	private View inflate(int layoutId, boolean reuse) {
		if ( reuse ) {
			for ( View v : recycled ) {
				// The tag holds a boxed Integer, so it is compared with equals rather than ==.
				if ( Integer.valueOf(layoutId).equals(v.getTag(R.id.native_ad_layout)) ) {
					// Removing inside the loop is fine only because the method returns at once.
					recycled.remove(v);
					return v;
				}
			}
		}
		Activity activity = SdkEnv.getActivity();
		// Inflates from the application context when no activity is set.
		View view = LayoutInflater.from(activity != null ? activity : appContext).inflate(layoutId, null);
		if ( reuse )
			view.setTag(R.id.native_ad_layout, layoutId);
		return view;
	}

	private static void release(View view) {
		Object ad = view.getTag(R.id.native_ad);
		if ( ad instanceof NativeAd )
			((NativeAd) ad).destroy();
		view.setTag(R.id.native_ad, null);
	}

	/**
	 * Fills the views of the layout that it has (title, body, call to action, icon, cover,
	 * rating) and hands the view to the ad's network.
	 */
	private View bind(final NativeAd ad, final View view, final NativeAd.NativeAdOptions option) {
		// The view's earlier ad is destroyed before this one takes the view.
		release(view);
		view.setTag(R.id.native_ad, ad);
		setText(view, R.id.native_ad_title, ad.title);
		setText(view, R.id.native_ad_body, ad.body);
		setText(view, R.id.native_ad_action, ad.callToAction);
		setImage(view, R.id.native_ad_icon, ad, ad.iconUrl);
		setImage(view, R.id.native_ad_cover, ad, ad.coverUrl);
		RatingBar rating = view.findViewById(R.id.native_ad_rating);
		if ( rating != null ) {
			rating.setRating(ad.rating);
			// A rating of 0 means the network gave none, so the bar is hidden.
			rating.setVisibility(ad.rating > 0 ? View.VISIBLE : View.GONE);
		}
		ad.show(new AdUnit.AdShowListener() {
			public void onAdShow() {
				ad.logImpression();
			}

			public void onAdClosed() {
			}

			public void onAdClicked() {
				ad.logClick();
				// The game's listener hears the click after it has been logged, and gets the view,
				// not the ad.
				if ( option != null && option.clickListener != null )
					option.clickListener.onClick(view);
			}

			public void onAdShowFails() {
				SdkLog.log("Ads#native " + name + " show fails " + ad);
			}

			public void onAdReward(boolean successfulView) {
			}
		});
		ad.registerView(view);
		return view;
	}

	private static void setText(View view, int id, String text) {
		TextView textView = view.findViewById(id);
		if ( textView != null )
			textView.setText(text);
	}

	/**
	 * The image comes through the file cache; it is set only while the view still shows the ad.
	 */
	private static void setImage(final View view, int id, final NativeAd ad, final String url) {
		final ImageView image = view.findViewById(id);
		if ( image == null )
			return;
		// Cleared first, so a reused view does not show the previous ad's image while this one
		// loads.
		image.setImageDrawable(null);
		if ( url == null || url.length() == 0 )
			return;
		FileCache.getInstance().fetch(0, url, false, new FileCache.Callback() {
			public void onSuccess(int threadTag, String filePath) {
				// The bitmap is decoded on the cache's callback thread, and only setting it is
				// posted to the main thread.
				final Bitmap bitmap = BitmapFactory.decodeFile(filePath);
				SdkEnv.post(new Runnable() {
					public void run() {
						// The view may have been rebound to another ad before the image arrived.
						if ( view.getTag(R.id.native_ad) == ad )
							image.setImageBitmap(bitmap);
					}
				});
			}

			public void onFailure(int threadTag) {
				SdkLog.log("Ads#native image fails " + url);
			}
		});
	}

	@Override
	public void onDestroy() {
		// Only the waiting ads are destroyed here; views already given out keep their ads until
		// attachView.
		synchronized (this) {
			for ( NativeAd ad : ads ) {
				ad.destroy();
			}
			ads.clear();
		}
	}
}
