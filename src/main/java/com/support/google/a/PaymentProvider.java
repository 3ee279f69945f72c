package com.support.google.a;

import android.app.Activity;
import android.content.Intent;

import com.support.google.AppConfig;

/**
 * Payment back end chosen at runtime; an implementation needs a public no-argument constructor
 * because PaymentManager creates it by reflection. Products are identified by an integer id.
 */
public interface PaymentProvider {
	public void init(Activity act, AppConfig.BillInfo bcfg, PaymentListener listener);
	public void pay(int id, PaymentListener listener);
	public void consume(int id, PaymentListener listener);
	public void destroy();
	public void onActivityResult(int requestCode, int resultCode, Intent data);
	public void onResume(Activity parent);
	public String getConfig();
	public ProductInfo getProduct(int id);
	public boolean isReady();
	public interface ProductInfo {
		public String getId();
		public String getTitle();
		public String getDescription();
		public String getPrice();
		public String getCurrency();
		public String getOrderId();
		public String getToken();
		public String getPackageName();
	}
}
