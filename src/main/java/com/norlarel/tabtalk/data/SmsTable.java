/*
 * Builds an SMS row that is marked read, with the given address and body and a null subject. It
 * inserts the row at whichever provider URI the caller supplies and returns the URI the resolver
 * gives back.
 */
package com.norlarel.tabtalk.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.BaseColumns;

public final class SmsTable implements BaseColumns {

	public static final Uri contentUri = Uri.parse("content://sms");
	
	public static Uri insertMessage(ContentResolver systemContentResolver,
			Uri insertionUri, String mSmsSender, String mSmsContent) {
		// The capacity of 7 only sizes the map and does not limit which keys can be put.
		ContentValues mContentValues = new ContentValues(7);
		// Set values of ContentValues.
		mContentValues.put("address", mSmsSender);
		mContentValues.put("read", Integer.valueOf(1));
		// The subject key is stored explicitly with a null value rather than left out.
		mContentValues.put("subject", (String) null);
		mContentValues.put("body", mSmsContent);
		int mThreadId = -1;
		if (-1 != mThreadId)
			mContentValues.put("thread_id", Long.valueOf(mThreadId));
		// Insert new SMS into database.
		return systemContentResolver.insert(insertionUri, mContentValues);
	}

}
