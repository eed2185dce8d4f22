/*
 * A DashClock extension that counts call rows still flagged new with type 3 and publishes that
 * count. Tapping the extension opens DialActivity with the "callLog" action. When the count is 0
 * the extension is hidden.
 */
package com.norlarel.tabtalk.widget;

import android.content.Intent;
import android.database.Cursor;

import com.google.android.apps.dashclock.api.DashClockExtension;
import com.google.android.apps.dashclock.api.ExtensionData;
import com.norlarel.tabtalk.R;
import com.norlarel.tabtalk.util.MessageDatabase;

/**
 * DashClock extension: the phone's missed calls that the tablet has not shown yet; it opens the
 * call log.
 */
public final class DashClockCallsService extends DashClockExtension
{
	@Override
	protected void onUpdateData(int reason)
	{
		// Only the _id column is fetched, because the rows are only counted.
		Cursor missed = MessageDatabase.queryCalls(new String[] { "_id" }, "new!=0 AND type=3");
		int count;
		try {
			// The cursor is closed in finally, so it is released even if getCount throws.
			count = missed.getCount();
		} finally {
			missed.close();
		}
		// NEW_TASK is needed because DashClock starts the intent from outside any of this app's
		// activities.
		Intent callLog = new Intent().setClassName(this, "com.norlarel.tabtalk.DialActivity").setAction("callLog")
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The status shows the bare number and the expanded title the sentence, e.g. "2" and "2
		// missed calls".
		publishUpdate(new ExtensionData().visible(count > 0).icon(R.drawable.stat_notify_missed_call)
				.status(Integer.toString(count)).expandedTitle(count + " missed calls").clickIntent(callLog));
	}
}
