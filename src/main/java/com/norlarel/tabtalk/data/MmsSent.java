/*
 * Holds the content URI of the MMS sent provider folder.
 */
package com.norlarel.tabtalk.data;

import android.net.Uri;

public final class MmsSent implements MessageColumns {

	public static final Uri sentUri = Uri.parse("content://mms/sent");
	
}
