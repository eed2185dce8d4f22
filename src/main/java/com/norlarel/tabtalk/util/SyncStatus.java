/*
 * Holds one process-wide flag that says whether a sync from the phone is being stored, and lets
 * any class read it.
 */
package com.norlarel.tabtalk.util;

/**
 * Whether the tablet is storing a sync from the phone, between MessageDatabase's beginSync and
 * endSync.
 */
public final class SyncStatus
{
	/**
	 * Volatile, so a thread that reads isBusy sees the latest value written by the syncing thread.
	 */
	static volatile boolean busy;

	public static boolean isBusy()
	{
		return busy;
	}
}
