/*
 * Stand-in for the maker's billing helper library, which no registry serves.
 * Told whether the store could be reached.
 */
package com.tribalwire.utils;

public interface SubscriptionCallback
{
	void onSubscriptionCheck(CheckResult result);
}
