/*
 * Holds the combined SMS and MMS provider URI, parsed once when the class loads.
 */
package com.norlarel.tabtalk.data;

import android.net.Uri;

/**
 * The phone's provider of SMS and MMS together.
 */
public final class MessageUris
{
	public static final Uri contentUri = Uri.parse("content://mms-sms/");
}
