/*
 * Creates the threads, messages and calls tables the first time the database is opened. onUpgrade
 * does nothing, so raising VERSION by itself leaves existing tables and rows as they were.
 */
package com.norlarel.tabtalk.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The tablet's own store: conversation threads, their messages, and the call log.
 */
final class DatabaseHelper extends SQLiteOpenHelper
{
	private static final String NAME = "tablettalk.db";
	private static final int VERSION = 1;

	DatabaseHelper(Context context)
	{
		super(context, NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// Conversation.fromCursor expects a threads query that returns _id, number, lastText,
		// draft, date, count and new in that order. Name and lock are not part of that order.
		db.execSQL("CREATE TABLE threads (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, name TEXT,"
				+ " lastText TEXT, draft TEXT, date INTEGER, count INTEGER DEFAULT 0, new INTEGER DEFAULT 0,"
				+ " lock INTEGER DEFAULT 0)");
		// thread holds a threads._id, but no foreign key is declared, so the database does not
		// check or cascade it.
		db.execSQL("CREATE TABLE messages (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, thread INTEGER,"
				+ " text TEXT, date INTEGER, type INTEGER, status INTEGER, lock INTEGER DEFAULT 0, ct TEXT,"
				+ " img TEXT, m_to TEXT)");
		db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, date INTEGER,"
				+ " duration INTEGER, type INTEGER, new INTEGER, matched_number TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
}
