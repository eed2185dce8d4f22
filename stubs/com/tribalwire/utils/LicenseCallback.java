/*
 * Stand-in for the maker's billing helper library, which no registry serves.
 * Told when a purchase flow ends.
 */
package com.tribalwire.utils;

public interface LicenseCallback
{
	void onPurchaseFinished(BillingResult result, Purchase purchase);
}
