/*
 * A DashClock extension that adds up the unread counts of every thread and publishes the total.
 * Tapping it opens the app's main screen in a new task. The extension is hidden while nothing is
 * unread.
 */
package com.norlarel.tabtalk.widget;

import android.content.Intent;
import android.database.Cursor;

import com.google.android.apps.dashclock.api.DashClockExtension;
import com.google.android.apps.dashclock.api.ExtensionData;
import com.norlarel.tabtalk.R;
import com.norlarel.tabtalk.util.IntentFactory;
import com.norlarel.tabtalk.util.MessageDatabase;

/**
 * DashClock extension: the unread messages the tablet holds; it opens the tablet screen.
 */
public final class DashClockSmsService extends DashClockExtension
{
	@Override
	protected void onUpdateData(int reason)
	{
		int unread = 0;
		// The filter leaves out threads with nothing new, so every row read adds a positive count.
		Cursor threads = MessageDatabase.queryThreads(new String[] { "new" }, "new>0");
		try {
			while (threads.moveToNext()) {
				// The total is the sum of the threads' counts, not the number of threads: threads
				// with 2 and 3 new messages give 5.
				unread += threads.getInt(0);
			}
		} finally {
			threads.close();
		}
		// With the sum at 0 the extension is hidden, and its status and title are not shown.
		publishUpdate(new ExtensionData().visible(unread > 0).icon(R.drawable.stat_notify_sms)
				.status(Integer.toString(unread)).expandedTitle(unread + " unread messages")
				.clickIntent(IntentFactory.getMainIntent(this, 1).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)));
	}
}
