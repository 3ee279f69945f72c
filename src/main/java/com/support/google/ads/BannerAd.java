package com.support.google.ads;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;

import com.android.common.SdkEnv;
import com.android.common.SdkLog;
import com.support.google.AppConfig;

import java.util.HashMap;

/**
 * The banner places, by name. A place shows the view of its first ready unit over the content of
 * the activity in front; the same view is shown again after a close.
 */
public class BannerAd extends AdPlatform {
	/**
	 * The ad type that shows and clicks are reported with.
	 */
	public static final int TYPE = 3;

	/**
	 * What a banner unit has beyond AdUnit: the view it shows in.
	 */
	public interface BannerUnit extends AdUnit {
		View getView();
	}

	/**
	 * Places by name. create under a name already used replaces the entry in this map.
	 */
	private static final HashMap<String, BannerAd> ads = new HashMap<String, BannerAd>();

	/**
	 * The view this place has in the activity, or null when none is shown.
	 */
	private View shownView;

	private BannerAd(String name) {
		super(name, TYPE);
	}

	public static BannerAd find(String name) {
		return ads.get(name);
	}

	/**
	 * A new, empty place under this name; AdManager fills it through init.
	 */
	public static BannerAd create(String name) {
		BannerAd ad = new BannerAd(name);
		ads.put(name, ad);
		return ad;
	}

	/**
	 * Destroys every unit of every place, closing the banners shown, and forgets the places.
	 */
	public static void clear() {
		for ( BannerAd ad : ads.values() ) {
			ad.onDestroy();
		}
		ads.clear();
	}

	@Override
	protected AdUnit createPlatformAd(Context context, AppConfig.PlatformConfig.PlatformUnit unit) {
		return BaseAd.create("Banner", platformName, platformId, context, unit);
	}

	public void show(int position) {
		show(position, 0);
	}

	/**
	 * position is the android.view.Gravity of the banner in the activity (0: bottom, centred);
	 * animation is the time in milliseconds the banner fades in (0: none). Without a ready unit
	 * nothing shows and, with autoLoad, a load starts.
	 */
	public void show(final int position, final int animation) {
		// The first ready banner unit in config order wins. Units that are not BannerUnit are
		// skipped.
		for ( AdUnit u : platforms ) {
			if ( u.isReady() && u instanceof BannerUnit ) {
				final BannerUnit unit = (BannerUnit) u;
				unit.show(new AdUnit.AdShowListener() {
					@Override
					public void onAdShow() {
						// The view is placed only when the network reports the show, and the
						// impression is logged only if an activity was there to take it.
						if ( place(unit.getView(), position, animation) )
							unit.logImpression();
					}

					@Override
					public void onAdClosed() {
						close();
					}

					@Override
					public void onAdClicked() {
						unit.logClick();
					}

					@Override
					public void onAdShowFails() {
						SdkLog.log("Ads#" + platformName + " banner show fails " + unit);
					}

					@Override
					public void onAdReward(boolean successfulView) {
					}
				});
				// One unit shows per call.
				return;
			}
		}
		SdkLog.log("Ads#" + platformName + " no banner ready");
		if ( autoLoad ) {
			preload();
		}
	}

	private boolean place(View view, int position, int animation) {
		Activity activity = SdkEnv.getActivity();
		if ( activity == null ) {
			SdkLog.log("Ads#" + platformName + " no activity to show the banner in");
			return false;
		}
		// Closing first keeps this place to one banner. A view that still has a parent cannot be
		// added again; Android throws.
		close();
		detach(view);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, position == 0 ? Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL : position);
		activity.addContentView(view, params);
		// A zero or negative time shows the banner without a fade.
		if ( animation > 0 ) {
			AlphaAnimation fade = new AlphaAnimation(0f, 1f);
			fade.setDuration(animation);
			view.startAnimation(fade);
		}
		shownView = view;
		return true;
	}

	private static void detach(View view) {
		// A view with no parent, or one under a non-ViewGroup, is left as it is.
		if ( view.getParent() instanceof ViewGroup ) {
			((ViewGroup) view.getParent()).removeView(view);
		}
	}

	public void close() {
		if ( shownView != null ) {
			detach(shownView);
			shownView = null;
		}
	}

	/**
	 * The banner shown, else the view of the first ready unit for the game to place itself; null
	 * when there is neither.
	 */
	public View getView() {
		if ( shownView != null )
			return shownView;
		for ( AdUnit unit : platforms ) {
			if ( unit.isReady() && unit instanceof BannerUnit )
				return ((BannerUnit) unit).getView();
		}
		return null;
	}

	/**
	 * Takes back a view that getView gave: it leaves the game's layout and may be shown again.
	 */
	public void attachView(View v) {
		// Forgotten here, so a later close does not remove the view from the game's layout.
		if ( v == shownView )
			shownView = null;
		detach(v);
	}

	@Override
	public void onDestroy() {
		// The view leaves the activity before the units that own it are destroyed.
		close();
		super.onDestroy();
	}
}
