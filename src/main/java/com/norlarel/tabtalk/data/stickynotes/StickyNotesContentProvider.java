/*
 * Stores sticky notes in one SQLite table and serves them through a content provider. onCreate
 * opens the writable database once, and every query, insert, update and delete uses that same
 * handle. Each write notifies observers of CONTENT_URI, and query cursors watch that URI, so
 * loaders such as StickyNotesCursorAdapter reload after any change. The uri argument of each
 * method is never inspected, so every URI the provider receives addresses the whole notes table.
 */
package com.norlarel.tabtalk.data.stickynotes;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The sticky notes: a description, the thread they belong to, and extra notes.
 */
public final class StickyNotesContentProvider extends ContentProvider
{
	public static final Uri CONTENT_URI = Uri.parse("content://com.norlarel.tabtalk.stickynotes/notes");

	private SQLiteDatabase db;

	@Override
	public boolean onCreate()
	{
		// The helper's onCreate makes the table only when the database file is new; the schema
		// version is 1.
		db = new SQLiteOpenHelper(getContext(), "stickynotes.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase d) {
				d.execSQL("CREATE TABLE notes (_id INTEGER PRIMARY KEY AUTOINCREMENT, description TEXT, threadId TEXT,"
						+ " extra_notes TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase d, int oldVersion, int newVersion) {}
		}.getWritableDatabase();
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder)
	{
		Cursor cursor = db.query("notes", projection, selection, args, null, null, sortOrder);
		// Registered on CONTENT_URI rather than the requested uri, so the notify calls below reach
		// every open cursor.
		cursor.setNotificationUri(getContext().getContentResolver(), CONTENT_URI);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		// SQLiteDatabase.insert gives -1 when no row is written, and that id is appended to the
		// URI as it is.
		long id = db.insert("notes", null, values);
		// Observers are notified on every insert, update and delete, even when no row changed.
		getContext().getContentResolver().notifyChange(CONTENT_URI, null);
		return ContentUris.withAppendedId(CONTENT_URI, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args)
	{
		int count = db.update("notes", values, selection, args);
		getContext().getContentResolver().notifyChange(CONTENT_URI, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args)
	{
		int count = db.delete("notes", selection, args);
		getContext().getContentResolver().notifyChange(CONTENT_URI, null);
		return count;
	}

	@Override
	public String getType(Uri uri)
	{
		// A single directory type for every uri, since the provider serves only the one table.
		return "vnd.android.cursor.dir/vnd.tabtalk.note";
	}
}
