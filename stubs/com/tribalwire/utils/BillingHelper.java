/*
 * Stand-in for the maker's billing helper library, which no registry serves.
 * Whether the store sells subscriptions; the store is not on this machine, so it does not.
 */
package com.tribalwire.utils;

public class BillingHelper
{
	public static boolean subscriptionsEnabled;
}
