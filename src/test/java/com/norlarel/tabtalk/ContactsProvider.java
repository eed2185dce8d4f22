/*
 * Serves contact rows from an in-memory SQLite database to the code under test. addPhone writes
 * one contact into both tables, and query picks a statement by the URI path. A filter path does a
 * prefix search and a phone_lookup path an exact number match; anything else runs the app's own
 * projection, selection and arguments on the phones table. The write methods do nothing and always
 * return null or 0.
 */
package com.norlarel.tabtalk;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * The device's contacts for the tests: phone rows (without photos) in SQLite, queried with the
 * selection the app passes, as the system's contacts provider would run it.
 */
public class ContactsProvider extends ContentProvider
{
	private SQLiteDatabase db;

	@Override
	public boolean onCreate()
	{
		// A null path gives an in-memory database, so the data lasts only as long as this provider
		// object.
		db = SQLiteDatabase.create(null);
		// The columns take the names of the contacts data columns, so the app's own projections
		// and selections work on this table: data1 is the number, data2 the type, data3 the label
		// and data15 the photo.
		db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY, contact_id INTEGER, raw_contact_id INTEGER,"
				+ " display_name TEXT, data1 TEXT, data2 INTEGER, data3 TEXT, data15 BLOB, times_contacted INTEGER)");
		db.execSQL("CREATE TABLE phone_lookup (raw_contact_id INTEGER, normalized_number TEXT)");
		return true;
	}

	/** A contact with one mobile number. */
	void addPhone(long id, String name, String number)
	{
		// The one id fills _id, contact_id and raw_contact_id; the type is always 2, the label and
		// photo are null and the contact count is 0.
		db.execSQL("INSERT INTO phones VALUES (?, ?, ?, ?, ?, 2, NULL, NULL, 0)", new Object[] {id, id, id, name, number});
		db.execSQL("INSERT INTO phone_lookup VALUES (?, ?)", new Object[] {id, number});
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		if (uri.getPath().startsWith("/data/phones/filter/")) {
			// the phones whose name or number starts with the typed text
			String typed = uri.getLastPathSegment() + "%";
			return db.query("phones", projection, "display_name LIKE ? OR data1 LIKE ?", new String[] {typed, typed}, null, null, sortOrder);
		}
		if (uri.getPath().startsWith("/phone_lookup/")) {
			// the contact of a number, with the lookup's own column names
			return db.rawQuery("SELECT _id, display_name, data1 AS number, data2 AS type, data3 AS label FROM phones WHERE data1 = ?",
					new String[] {uri.getLastPathSegment()});
		}
		// Any other URI runs the caller's own selection and arguments on the phones table
		// unchanged.
		return db.query("phones", projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public String getType(Uri uri)
	{
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		return 0;
	}
}
