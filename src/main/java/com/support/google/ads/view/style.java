/*
 * Lays a NativeViewOptions over a native ad view that is already bound. The root's background, the
 * title and body text colours and the action view's background each change only when that option
 * is non-zero and the layout has that view.
 */
package com.support.google.ads.view;

import android.view.View;
import android.widget.TextView;

import com.android.client.R;

/**
 * The colours of a native ad view, over those its layout has.
 */
public class style {
	/**
	 * Colours as 0xAARRGGBB; 0 keeps the layout's colour.
	 */
	public static class NativeViewOptions {
		public int backgroundColor;
		public int titleColor;
		public int bodyColor;
		public int actionColor;
	}

	public static void apply(View view, NativeViewOptions options) {
		if ( options.backgroundColor != 0 )
			view.setBackgroundColor(options.backgroundColor);
		TextView title = view.findViewById(R.id.native_ad_title);
		if ( title != null && options.titleColor != 0 )
			title.setTextColor(options.titleColor);
		TextView body = view.findViewById(R.id.native_ad_body);
		if ( body != null && options.bodyColor != 0 )
			body.setTextColor(options.bodyColor);
		View action = view.findViewById(R.id.native_ad_action);
		// The action view gets a background colour, not a text colour. Since 0 means keep, a fully
		// transparent colour can't be set through these options.
		if ( action != null && options.actionColor != 0 )
			action.setBackgroundColor(options.actionColor);
	}
}
