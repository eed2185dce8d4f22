/*
 * Holds the content URI of the MMS inbox provider folder.
 */
package com.norlarel.tabtalk.data;

import android.net.Uri;

public final class MmsInbox implements MessageColumns {

	public static final Uri inboxUri = Uri.parse("content://mms/inbox");
	
}
