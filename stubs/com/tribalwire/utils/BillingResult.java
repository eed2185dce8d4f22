/*
 * Stand-in for the maker's billing helper library, which no registry serves.
 * The outcome of a billing call.
 */
package com.tribalwire.utils;

public class BillingResult
{
	public static final int OK = 0;
	public static final int USER_CANCELED = 1;
	public static final int BILLING_UNAVAILABLE = 3;

	private final int response;

	public BillingResult(int response)
	{
		this.response = response;
	}

	public boolean isSuccess()
	{
		return response == OK;
	}

	public boolean isFailure()
	{
		return !isSuccess();
	}

	public boolean isCancelled()
	{
		return response == USER_CANCELED;
	}
}
