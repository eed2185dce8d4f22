/*
 * Stand-in for the maker's billing helper library, which no registry serves.
 * The billing helper. No store app is on this machine, so the store cannot be reached: setup
 * reports failure, queries find nothing, and every purchase flow fails. The user owns nothing.
 */
package com.tribalwire.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class LicenseChecker extends BillingHelper
{
	private final Handler handler = new Handler(Looper.getMainLooper());
	private SubscriptionCallback callback;
	private boolean destroyed;

	public LicenseChecker(Context context, String publicKey) {}

	/** Connects to the store; the answer reaches the callback set by setCallback. */
	public void start()
	{
		handler.post(new Runnable() {
			public void run() {
				if (!destroyed && callback != null) {
					callback.onSubscriptionCheck(new CheckResult(false));
				}
			}
		});
	}

	/** Restores what the user owns; the store cannot be reached, so the listener hears a failure. */
	public void restorePurchases(final RestoreFinishedListener listener)
	{
		handler.post(new Runnable() {
			public void run() {
				if (!destroyed) {
					listener.onRestoreFinished(new BillingResult(BillingResult.BILLING_UNAVAILABLE));
				}
			}
		});
	}

	public void setCallback(SubscriptionCallback callback)
	{
		this.callback = callback;
	}

	public void querySkus(List<String> skus, final LoadListener listener)
	{
		handler.post(new Runnable() {
			public void run() {
				if (!destroyed) {
					listener.onQueryFinished(new BillingResult(BillingResult.BILLING_UNAVAILABLE), new Inventory());
				}
			}
		});
	}

	public void launchPurchaseFlow(Activity activity, String sku, String type, final LicenseCallback listener,
			String payload)
	{
		handler.post(new Runnable() {
			public void run() {
				if (!destroyed) {
					listener.onPurchaseFinished(new BillingResult(BillingResult.BILLING_UNAVAILABLE), null);
				}
			}
		});
	}

	/** No purchase flow reaches an activity result, so none is consumed. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		return false;
	}

	public void destroy()
	{
		destroyed = true;
	}
}
