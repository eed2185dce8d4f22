/*
 * Wraps ContentResolver update, delete, query and insert so that a SQLiteException whose message
 * is exactly "unable to open database file" gives a sentinel result instead: -1 for update and
 * delete, null for query and insert. Any other SQLiteException is rethrown. No selection arguments
 * are ever passed, so any values must be written into the where string itself.
 */
package com.norlarel.tabtalk.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.util.Log;

public final class SafeContentResolver
{
	public static int update(ContentResolver resolver, Uri uri, ContentValues values,
			String where)
	{
		try {
			return resolver.update(uri, values, where, null);
		} catch (SQLiteException e) {
			checkDatabaseError(e);
			return -1;
		}
	}
	
	public static int delete(ContentResolver resolver, Uri uri, String where)
	{
		try {
			return resolver.delete(uri, where, null);
		} catch (SQLiteException e) {
			checkDatabaseError(e);
			return -1;
		}
	}
	
	public static Cursor query(ContentResolver resolver, Uri uri,
			String[] projection, String where)
	{
		try {
			return resolver.query(uri, projection, where, null, null);
		} catch (SQLiteException e) {
			checkDatabaseError(e);
			return null;
		}
	}
	
	public static Uri insert(ContentResolver resolver, Uri url, ContentValues values)
	{
		try {
			return resolver.insert(url, values);
		} catch (SQLiteException e) {
			// Every SQLiteException from insert is logged, including ones rethrown by
			// checkDatabaseError.
			Log.e("TabletTalk", "Catch a SQLiteException when insert: ", e);
			checkDatabaseError(e);
			return null;
		}
	}
	
	private static void checkDatabaseError(SQLiteException e)
	{
		if(e.getMessage().equals("unable to open database file"))
			return; // a database that cannot be opened is ignored
		
		throw e;
	}
}
