/*
 * Holds the content URI of the MMS drafts provider folder.
 */
package com.norlarel.tabtalk.data;

import android.net.Uri;

public final class MmsDrafts implements MessageColumns {

	public static final Uri draftsUri = Uri.parse("content://mms/drafts");
	
}
