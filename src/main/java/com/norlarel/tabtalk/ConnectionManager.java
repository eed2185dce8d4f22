/*
 * PhoneSync calls onError with its NOT_LICENSED code from a thread of its own.
 */
package com.norlarel.tabtalk;

/**
 * Told the answer of the phone's registration check (PhoneSync): a status, or an error.
 */
interface ConnectionManager
{
	void onStatus(int code);

	void onError(int code);
}
