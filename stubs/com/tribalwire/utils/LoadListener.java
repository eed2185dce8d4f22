/*
 * Stand-in for the maker's billing helper library, which no registry serves.
 * Told when a product query ends.
 */
package com.tribalwire.utils;

public interface LoadListener
{
	void onQueryFinished(BillingResult result, Inventory inventory);
}
