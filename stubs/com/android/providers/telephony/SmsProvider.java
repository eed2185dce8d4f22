/*
 * Stand-in for the phone's SMS provider (content://sms), which belongs to the phone's system and
 * which Robolectric, this project's host, lacks. It keeps the messages in SQLite as the platform's
 * provider does: one row a message with its box (type 1 inbox, 2 sent), the thread of its address,
 * and its read flag; content://sms/inbox and content://sms/sent are the rows of one box. Registered
 * for "mms-sms" as well, content://mms-sms/threadID?recipient=... gives the thread of those
 * recipients, as MMS asks for it. A run or test registers it for the authority "sms".
 */
package com.android.providers.telephony;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

public class SmsProvider extends ContentProvider
{
	private static final Uri SMS = Uri.parse("content://sms");

	private SQLiteDatabase db;

	@Override
	public boolean onCreate()
	{
		// With no file name the database is in memory, so messages are lost when the provider is
		// created again, unlike the platform's provider, which keeps them in a file.
		db = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase d) {
				d.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, address TEXT,"
						+ " date INTEGER, read INTEGER DEFAULT 0, type INTEGER, body TEXT, status INTEGER DEFAULT -1)");
				d.execSQL("CREATE TABLE threads (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT UNIQUE)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase d, int oldVersion, int newVersion) {}
		}.getWritableDatabase();
		return true;
	}

	/** The rows that the uri names, within the selection. */
	private static String where(Uri uri, String selection)
	{
		String box = null;
		String path = uri.getLastPathSegment();
		if ("inbox".equals(path)) {
			box = "type=1";
		} else if ("sent".equals(path)) {
			box = "type=2";
		} else if (path != null && TextUtils.isDigitsOnly(path)) {
			box = "_id=" + Long.parseLong(path);
		}
		if (box == null) {
			return selection;
		}
		return TextUtils.isEmpty(selection) ? box : box + " AND (" + selection + ")";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder)
	{
		if ("threadID".equals(uri.getLastPathSegment())) {
			MatrixCursor thread = new MatrixCursor(new String[] { "_id" });
			// Recipients are joined in the order given, so another order gives another thread,
			// unlike the platform, which keys a thread by the set of recipients.
			thread.addRow(new Object[] { threadOf(TextUtils.join(" ", uri.getQueryParameters("recipient"))) });
			return thread;
		}
		// A null sortOrder leaves the order to SQLite here, while the platform's provider then
		// sorts by date DESC.
		Cursor cursor = db.query("sms", projection, where(uri, selection), args, null, null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), SMS);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		ContentValues row = new ContentValues(values);
		String path = uri.getLastPathSegment();
		if (!row.containsKey("type")) {
			row.put("type", "sent".equals(path) ? 2 : 1);
		}
		if (!row.containsKey("date")) {
			row.put("date", System.currentTimeMillis());
		}
		row.put("thread_id", threadOf(row.getAsString("address")));
		long id = db.insert("sms", null, row);
		getContext().getContentResolver().notifyChange(SMS, null);
		return ContentUris.withAppendedId(SMS, id);
	}

	private long threadOf(String address)
	{
		ContentValues thread = new ContentValues();
		thread.put("address", address);
		db.insertWithOnConflict("threads", null, thread, SQLiteDatabase.CONFLICT_IGNORE);
		Cursor cursor = db.query("threads", new String[] { "_id" }, "address=?", new String[] { address }, null, null,
				null);
		try {
			cursor.moveToFirst();
			return cursor.getLong(0);
		} finally {
			cursor.close();
		}
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args)
	{
		int count = db.update("sms", values, where(uri, selection), args);
		if (count > 0) {
			getContext().getContentResolver().notifyChange(SMS, null);
		}
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args)
	{
		int count = db.delete("sms", where(uri, selection), args);
		if (count > 0) {
			getContext().getContentResolver().notifyChange(SMS, null);
		}
		return count;
	}

	@Override
	public String getType(Uri uri)
	{
		return "vnd.android.cursor.dir/sms";
	}
}
