/*
 * Holds the content URI of the MMS outbox provider folder.
 */
package com.norlarel.tabtalk.data;

import android.net.Uri;

public final class MmsOutbox implements MessageColumns {

	public static final Uri outboxUri = Uri.parse("content://mms/outbox");
	
}
