/*
 * Holds the sent-SMS provider URI and inserts a message there. It delegates to
 * SmsTable.insertMessage, passing that URI as the insertion target.
 */
package com.norlarel.tabtalk.data;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

public final class SmsSentTable implements BaseColumns {

	public static final Uri sentUri = Uri.parse("content://sms/sent");

	public static Uri insertSent(ContentResolver systemContentResolver,
			String mSmsSender, String mSmsContent) {
		return SmsTable.insertMessage(systemContentResolver, sentUri,
				mSmsSender, mSmsContent);
	}

}
