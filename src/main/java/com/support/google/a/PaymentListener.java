package com.support.google.a;

/**
 * What a payment back end reports: the outcome of each pay or query for a product id, and the
 * state of the payment system with the store's prices.
 */
public interface PaymentListener {
	/**
	 * id is the product the pay or query was for.
	 */
	public void onPaymentSuccess(int id);
	public void onPaymentFail(int id);
	public void onPaymentCanceled(int id);
	public void onPaymentSystemValid();
	public void onPaymentSystemError(int code, String message);
	public void onReceiveBillPrices(String prices);
}
