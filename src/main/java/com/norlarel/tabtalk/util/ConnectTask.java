/*
 * Fills ConnectionMonitor's cache, which maps recipients to thread ids, from every stored thread.
 * Each key is built with the same Conversation.key that later lookups use, so both produce
 * identical keys.
 */
package com.norlarel.tabtalk.util;

import android.content.Context;
import android.database.Cursor;

/**
 * Run on its own thread when the tablet mode starts: joins every stored thread to its recipients
 * in ConnectionMonitor, so that incoming messages find their thread without a search.
 */
public final class ConnectTask implements Runnable
{
	private final Context context;

	public ConnectTask(Context context)
	{
		this.context = context;
	}

	@Override
	public void run()
	{
		MessageDatabase.init(context);
		Cursor cursor = MessageDatabase.queryThreads(new String[] { "_id", "number" }, null);
		try {
			while (cursor.moveToNext()) {
				// Nothing is stored unless ConnectionMonitor.start ran first. Column 1 is the
				// thread's number list and column 0 its id, in the order of the projection above.
				ConnectionMonitor.putThread(Conversation.key(RecipientList.splitNumbers(cursor.getString(1))),
						cursor.getLong(0));
			}
		} finally {
			cursor.close();
		}
	}
}
