/*
 * Exposes the telephony carriers provider URI, plus the standard BaseColumns column names.
 */
package com.norlarel.tabtalk.data;

import android.net.Uri;
import android.provider.BaseColumns;

public final class CarriersTable implements BaseColumns {

	public static final Uri carriersUri = Uri.parse("content://telephony/carriers");
	
}
