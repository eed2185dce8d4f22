/*
 * Holds at most one waiting listener. check stores it, and execute takes it, clears the slot and
 * answers it on a new thread. After shutdown, later checks are dropped.
 */
package com.norlarel.tabtalk;

import android.content.Context;

import com.norlarel.tabtalk.util.PolicyPrefs;

/**
 * The phone's registration check: a licence check that asks the store's licence server about this
 * install. No licence server can be reached here, so it stands in for one that always refuses:
 * every check fails with "not licensed", on its own thread as the server's answer would come, and
 * the listener shows the licence error for it.
 */
final class PhoneSync
{
	/** The licence server's answer that the install is not licensed. */
	static final int NOT_LICENSED = 0x0231;

	int counter;
	private boolean closed;
	private ConnectionManager waiting;

	PhoneSync(Context context, PolicyPrefs policy, String key, int slot) {}

	/** Nothing is kept between checks, so there is nothing to prepare. */
	void prepare() {}

	/** Asks the server; the answer reaches the listener. */
	synchronized void check(ConnectionManager listener)
	{
		waiting = listener;
		execute();
	}

	/** Sends a check that waits for the service to be bound. */
	synchronized void execute()
	{
		final ConnectionManager listener = waiting;
		if (listener == null || closed) {
			return;
		}
		// Clearing the slot first means a second execute without a new check finds nothing, so no
		// listener is answered twice.
		waiting = null;
		new Thread() {
			@Override
			public void run() {
				// This runs off the caller's thread, so a listener that touches views must move to
				// the main thread itself.
				listener.onError(NOT_LICENSED);
			}
		}.start();
	}

	synchronized void shutdown()
	{
		// A thread already started by execute still delivers its answer.
		closed = true;
		waiting = null;
	}
}
