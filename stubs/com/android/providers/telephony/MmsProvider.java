/*
 * Stand-in for the phone's MMS provider (content://mms), which belongs to the phone's system and
 * which Robolectric, this project's host, lacks. As the platform's provider does, it keeps each
 * message's headers in one row of "pdu" with its box (content://mms/inbox, sent, drafts, outbox are
 * boxes 1 to 4), its parts in "part" (content://mms/<id>/part, each part content://mms/part/<id>
 * with its data in a file) and its addresses in "addr" (content://mms/<id>/addr). The columns are
 * the ones its callers write and read, added as they first name them. A run or test registers it
 * for the authority "mms".
 */
package com.android.providers.telephony;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MmsProvider extends ContentProvider
{
	private static final List<String> BOXES = Arrays.asList("inbox", "sent", "drafts", "outbox");

	private SQLiteDatabase db;

	@Override
	public boolean onCreate()
	{
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE pdu (_id INTEGER PRIMARY KEY AUTOINCREMENT, msg_box INTEGER, thread_id INTEGER)");
		db.execSQL("CREATE TABLE part (_id INTEGER PRIMARY KEY AUTOINCREMENT, mid INTEGER, _data TEXT)");
		db.execSQL("CREATE TABLE addr (_id INTEGER PRIMARY KEY AUTOINCREMENT, msg_id INTEGER)");
		return true;
	}

	/** The table, and the rows in it, that a uri names: { table, where, the message's id }. */
	private static String[] route(Uri uri)
	{
		List<String> path = uri.getPathSegments();
		String first = path.isEmpty() ? "" : path.get(0);
		String last = path.isEmpty() ? "" : path.get(path.size() - 1);
		if (first.equals("part")) {
			return new String[] { "part", path.size() > 1 ? "_id=" + Long.parseLong(last) : null, null };
		}
		if (path.size() == 2 && (last.equals("part") || last.equals("addr"))) {
			String id = Long.toString(Long.parseLong(first));
			return new String[] { last, (last.equals("part") ? "mid=" : "msg_id=") + id, id };
		}
		if (TextUtils.isDigitsOnly(last) && !last.isEmpty()) {
			return new String[] { "pdu", "_id=" + Long.parseLong(last), null };
		}
		int box = BOXES.indexOf(first) + 1;
		return new String[] { "pdu", box > 0 ? "msg_box=" + box : null, null };
	}

	private static String and(String where, String selection)
	{
		if (where == null) {
			return selection;
		}
		return TextUtils.isEmpty(selection) ? where : where + " AND (" + selection + ")";
	}

	/** Adds the columns that a caller names and the table does not have yet. */
	private void addColumns(String table, Set<String> names)
	{
		Set<String> have = new HashSet<String>();
		Cursor info = db.rawQuery("PRAGMA table_info(" + table + ")", null);
		while (info.moveToNext()) {
			have.add(info.getString(1));
		}
		info.close();
		for (String name : names) {
			if (!have.contains(name)) {
				db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + name);
			}
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder)
	{
		String[] route = route(uri);
		if (projection != null) {
			addColumns(route[0], new HashSet<String>(Arrays.asList(projection)));
		}
		return db.query(route[0], projection, and(route[1], selection), args, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		String[] route = route(uri);
		ContentValues row = new ContentValues(values);
		if (route[0].equals("pdu")) {
			row.put("msg_box", BOXES.indexOf(uri.getPathSegments().get(0)) + 1);
		} else {
			row.put(route[0].equals("part") ? "mid" : "msg_id", route[2]);
		}
		addColumns(route[0], row.keySet());
		long id = db.insert(route[0], null, row);
		if (route[0].equals("part")) {
			return Uri.parse("content://mms/part/" + id);
		}
		return Uri.parse(route[0].equals("pdu") ? "content://mms/" + id : uri + "/" + id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args)
	{
		String[] route = route(uri);
		addColumns(route[0], values.keySet());
		return db.update(route[0], values, and(route[1], selection), args);
	}

	@Override
	public int delete(Uri uri, String selection, String[] args)
	{
		String[] route = route(uri);
		// Deleting a pdu row leaves its part and addr rows, and no change is notified; the
		// platform's provider removes these rows with the message and notifies observers after
		// each change.
		return db.delete(route[0], and(route[1], selection), args);
	}

	/** A part's data, in a file of its own. */
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException
	{
		File data = new File(getContext().getDir("mms_parts", 0), uri.getLastPathSegment());
		return ParcelFileDescriptor.open(data, ParcelFileDescriptor.parseMode(mode));
	}

	@Override
	public String getType(Uri uri)
	{
		// The same directory type for every uri, whereas the platform's provider answers a single
		// message's uri with vnd.android/mms and a part's uri with that part's content type.
		return "vnd.android-dir/mms";
	}
}
