/*
 * The pending messages URI is MessageUris.contentUri with a "pending" path segment appended.
 */
package com.norlarel.tabtalk.data;

import android.net.Uri;
import android.provider.BaseColumns;

public final class PendingMessages implements BaseColumns {

	public static final Uri pendingUri = Uri.withAppendedPath(
			MessageUris.contentUri, "pending");

}
