/*
 * Holds the SMS provider URI that CallEventTracker queries and observes for new rows.
 */
package com.norlarel.tabtalk.data;

import android.net.Uri;

/**
 * The phone's SMS provider.
 */
public final class SmsContract
{
	public static final Uri CONTENT_URI = Uri.parse("content://sms");
}
