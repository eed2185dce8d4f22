/*
 * Holds the content URI of the SMS inbox provider table.
 */
package com.norlarel.tabtalk.data;

import android.net.Uri;
import android.provider.BaseColumns;

public final class SmsInboxTable implements BaseColumns {

	public static final Uri inboxUri = Uri.parse("content://sms/inbox");

}
