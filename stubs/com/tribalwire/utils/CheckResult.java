/*
 * Stand-in for the maker's billing helper library, which no registry serves.
 * The outcome of connecting to the store.
 */
package com.tribalwire.utils;

public class CheckResult
{
	private final boolean success;

	public CheckResult(boolean success)
	{
		this.success = success;
	}

	public boolean isSuccess()
	{
		return success;
	}
}
