package com.norlarel.tabtalk.event;

import android.content.Context;
import android.database.Cursor;

import com.norlarel.tabtalk.data.SmsContract;

/**
 * Follows the phone's messages.
 */
public final class CallEventTracker
{
	/** The time of the newest message in the phone's SMS provider, or 0 when there is none. */
	public static long getLastEventTime(Context context)
	{
		Cursor cursor = context.getContentResolver().query(SmsContract.CONTENT_URI, new String[] { "date" }, null,
				null, "date DESC");
		if (cursor == null) {
			return 0;
		}
		try {
			return cursor.moveToFirst() ? cursor.getLong(0) : 0;
		} finally {
			cursor.close();
		}
	}
}
