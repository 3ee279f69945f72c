/*
 * Loads a payment back end by reflection, using the configured billing platform to pick it, and
 * forwards purchases, product queries and activity callbacks to it. create must run first. Until a
 * provider exists, pay and consume report onPaymentFail for the id, getConfig returns "{}",
 * getProduct returns null and isReady returns false, while the other calls do nothing.
 */
package com.support.google.a;

import android.app.Activity;
import android.content.Intent;

import com.android.common.SdkLog;
import com.support.google.AppConfig;

public class PaymentManager {
	private PaymentProvider provider;
	public PaymentManager() {
	}
	public void create(Activity context, PaymentListener listener) {
		try {
			if ( AppConfig.getInstance().billConfig.platform != null ) {
				// For a platform value of "x" this builds the class name "com.support.x.Payment",
				// which must implement PaymentProvider and have a public no-argument constructor.
				String payClz = String.format("com.support.%s.Payment",AppConfig.getInstance().billConfig.platform);
				SdkLog.log("Payment#create "+payClz);
				provider = Class.forName(payClz).asSubclass(PaymentProvider.class).newInstance();
				provider.init(context, AppConfig.getInstance().billConfig, listener);
			}
		} catch ( Exception e ) {
			e.printStackTrace();
			SdkLog.log("Payment#fails "+e.getMessage());
		}
	}
	public void destroy() {
		if ( provider != null ) {
			provider.destroy();
		}
	}
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if ( provider != null )
			provider.onActivityResult(requestCode, resultCode, data);
	}
	public void pay(int id, PaymentListener listener) {
		if ( provider != null )
			provider.pay(id, listener);
		else
			listener.onPaymentFail(id);
	}
	public void consume(int id, PaymentListener listener) {
		if (provider != null)
			provider.consume(id, listener);
		else
			listener.onPaymentFail(id);
	}
	public void onResume(Activity parent) {
		if ( provider != null )
			provider.onResume(parent);
	}
	public String getConfig() {
		String cfg = "{}";
		if ( provider != null ) {
			cfg = provider.getConfig();
		}
		return cfg;
	}
	public PaymentProvider.ProductInfo getProduct(int id) {
		if ( provider != null )
			return provider.getProduct(id);
		else
			return null;
	}
	public boolean isReady() {
		return provider != null && provider.isReady();
	}
}
