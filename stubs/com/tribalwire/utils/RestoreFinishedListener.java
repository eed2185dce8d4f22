/*
 * Stand-in for the maker's billing helper library, which no registry serves.
 * Told when restoring purchases ends.
 */
package com.tribalwire.utils;

public interface RestoreFinishedListener
{
	void onRestoreFinished(BillingResult result);
}
