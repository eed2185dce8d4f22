/*
 * Builds Conversation objects from threads-table rows and finds or creates the thread for a set of
 * recipients. lookup turns the numbers into a key that ignores order and formatting. It asks
 * ConnectionMonitor's cache first, then scans every stored thread, and inserts a new thread only
 * when both miss. The id is then cached and the row read back through load. saveDraft writes the
 * draft to MessageDatabase and also keeps the text in the object.
 */
package com.norlarel.tabtalk.util;

import android.content.Context;
import android.database.Cursor;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.LinkedHashSet;

/**
 * One conversation thread of MessageDatabase: its recipients, last text, draft, date and unread
 * count.
 */
public final class Conversation
{
	private static final String[] ID_NUMBER_COLUMNS = { "_id", "number" };

	private final long threadId;
	private final RecipientList recipients;
	private String snippet;
	private String draft;
	private long date;
	private int unreadCount;

	private Conversation(long threadId, RecipientList recipients)
	{
		this.threadId = threadId;
		this.recipients = recipients;
	}

	/**
	 * The thread of these recipients, in any order, made when there is none yet. allowQuery tells
	 * whether the caller may wait for contact lookups; the recipients are looked up already.
	 */
	public static Conversation lookup(Context context, RecipientList list, boolean allowQuery)
	{
		// Example: "555-1234" and "(555) 0001" give the key "5550001; 5551234" in either order.
		String key = key(list.getNumbers());
		long id = ConnectionMonitor.getThreadId(key);
		if (id <= 0) {
			id = findThread(key);
		}
		// Still no id after the scan means no stored thread has exactly these numbers. A new
		// thread is added, and the LinkedHashSet drops repeated numbers while keeping first-seen
		// order.
		if (id <= 0) {
			id = MessageDatabase.getInstance().addThread(new LinkedHashSet<String>(Arrays.asList(list.getNumbers())));
		}
		// Stored whether the id was found or just created, so the next lookup of the same numbers
		// skips the scan. putThread ignores it while the monitor is not running.
		ConnectionMonitor.putThread(key, id);
		// Returns null if the row cannot be read back.
		return load(id);
	}

	/** The thread with this id, or null when there is none. */
	public static Conversation load(long threadId)
	{
		Cursor cursor = MessageDatabase.getInstance().getThread(threadId);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.getCount() > 0 ? fromCursor(null, cursor) : null;
		} finally {
			cursor.close();
		}
	}

	/** The thread at the cursor's row of a threads query (_id, number, lastText, draft, date, count, new). */
	public static Conversation fromCursor(Context context, Cursor cursor)
	{
		Conversation thread = new Conversation(cursor.getLong(0), RecipientList.parse(cursor.getString(1), false));
		thread.snippet = cursor.getString(2);
		thread.draft = cursor.getString(3);
		thread.date = cursor.getLong(4);
		// Column 6 (new) becomes the unread count; column 5 (count) is not read here.
		thread.unreadCount = cursor.getInt(6);
		return thread;
	}

	static String key(String[] numbers)
	{
		// The copy is stripped of separators and sorted, so the same numbers in any order or
		// format give one key, and the caller's array is left unchanged.
		String[] sorted = new String[numbers.length];
		for (int i = 0; i < numbers.length; i++) {
			sorted[i] = PhoneNumberUtils.stripSeparators(numbers[i]);
		}
		Arrays.sort(sorted);
		// Example: {"555 1234", "+1 555-0000"} becomes {"5551234", "+15550000"}, which sorts to
		// "+15550000; 5551234" because '+' sorts before digits.
		return TextUtils.join("; ", sorted);
	}

	private static long findThread(String key)
	{
		Cursor cursor = MessageDatabase.queryThreads(ID_NUMBER_COLUMNS, null);
		try {
			while (cursor.moveToNext()) {
				// Each stored row is split and keyed the same way, so number order in the row does
				// not matter. This reads every row, and the cache check in lookup avoids repeating
				// it.
				if (key.equals(key(RecipientList.splitNumbers(cursor.getString(1))))) {
					return cursor.getLong(0);
				}
			}
		} finally {
			cursor.close();
		}
		// 0 signals no match, the same value ConnectionMonitor returns on a miss.
		return 0;
	}

	public long getThreadId()
	{
		return threadId;
	}

	public RecipientList getRecipients()
	{
		return recipients;
	}

	public String getSnippet()
	{
		return snippet;
	}

	public long getDate()
	{
		return date;
	}

	public boolean hasDraft()
	{
		return !TextUtils.isEmpty(draft);
	}

	public String getDraft()
	{
		return draft;
	}

	/** Keeps the text as the thread's draft; an empty text clears it. */
	public void saveDraft(String text, long when)
	{
		// Both null and empty text clear the stored draft. The field still takes the given text,
		// so hasDraft then returns false.
		if (TextUtils.isEmpty(text)) {
			MessageDatabase.getInstance().clearDraft(threadId);
		} else {
			MessageDatabase.getInstance().updateDraft(threadId, text, when);
		}
		draft = text;
	}

	public boolean isUnread()
	{
		return unreadCount > 0;
	}

	public int getUnreadCount()
	{
		return unreadCount;
	}
}
