/*
 * Tests of the MessageDatabase singleton through its thread, message and call methods. addIncoming
 * returns a pair of ids, the message's first and its thread's second, which the tests feed back
 * into summary, removeMessage and deleteThread. summary and type read single rows. The getThread,
 * getConversations and getThreadMessages cursors are read without moveToFirst, so they must
 * already sit on their first row, while the queryCalls cursor has to be moved first.
 */
package com.norlarel.tabtalk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;

import com.norlarel.tabtalk.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.List;

public class MessageDatabaseTest extends AppTest
{
	private final MessageDatabase db = MessageDatabase.getInstance();

	private static IncomingMessage message(String address, String body, long date)
	{
		IncomingMessage message = new IncomingMessage();
		message.address = address;
		message.body = body;
		message.date = date;
		message.type = 2;
		return message;
	}

	/** The thread row's count, new count and last text. */
	private String summary(long threadId)
	{
		// Reads columns 5, 6 and 2 at once, so getThread's cursor must already be on its row; an
		// empty cursor gives "none", which is how removed threads show.
		Cursor cursor = db.getThread(threadId);
		try {
			if (cursor.getCount() == 0) {
				return "none";
			}
			return cursor.getInt(5) + " " + cursor.getInt(6) + " " + cursor.getString(2);
		} finally {
			cursor.close();
		}
	}

	private int type(long messageId)
	{
		Cursor cursor = db.getMessage(messageId);
		try {
			return cursor.getInt(cursor.getColumnIndex("type"));
		} finally {
			cursor.close();
		}
	}

	@Test
	public void incomingMessagesGroupIntoThreadsBySender()
	{
		// The flag decides whether the message counts as new: two calls with true give the thread
		// "2 2", and the one with false gives "1 0".
		long[] first = db.addIncoming(message("5551234", "hi", 1000), true);
		// The dashed form of the same number must land in the same thread as "5551234".
		long[] second = db.addIncoming(message("555-1234", "again", 2000), true);
		long[] other = db.addIncoming(message("5559999", "yo", 3000), false);

		assertEquals(first[1], second[1]);
		assertTrue(other[1] != first[1]);
		assertEquals("2 2 again", summary(first[1]));
		assertEquals("1 0 yo", summary(other[1]));

		Cursor threads = db.getConversations();
		assertEquals(2, threads.getCount());
		assertEquals(other[1], threads.getLong(0)); // newest first
		threads.close();

		Cursor messages = db.getThreadMessages(first[1], true);
		assertEquals(2, messages.getCount());
		// The first row holds "again", the later of the two messages.
		assertEquals("again", messages.getString(1));
		messages.close();

	}

	@Test
	public void readSentFailedAndDeliveredStates()
	{
		long thread = db.addIncoming(message("5551234", "hi", 1000), true)[1];
		// Returns true only when something was marked; the second call finds nothing new and
		// returns false.
		assertTrue(db.markThreadRead(thread));
		assertFalse(db.markThreadRead(thread));
		assertEquals("1 0 hi", summary(thread));

		long sending = db.insertMessage(thread, "5551234", "reply", 2000, 6, 1);
		// observers of the thread hear of the change
		List<Uri> notified = new ArrayList<Uri>();
		for (ShadowContentResolver.NotifiedUri n : shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
				.getNotifiedUris()) {
			notified.add(n.uri);
		}
		// The thread's own uri under CONTENT_URI must be among the notified uris after the insert.
		assertTrue(notified.contains(ContentUris.withAppendedId(MessageDatabase.CONTENT_URI, thread)));
		db.updateStatus(sending, 0, 2500);
		assertEquals(1, type(sending));

		long failing = db.insertMessage(thread, "5551234", "again", 3000, 6, 1);
		db.markFailed(failing);
		assertEquals(4, type(failing));
		// Three messages in the thread, with the failed one's text as the thread's last text.
		assertEquals("3 1 again", summary(thread));

		db.markAllThreadsRead();
		assertEquals("3 0 again", summary(thread));
	}

	@Test
	public void removingMessagesUpdatesOrDeletesTheirThread()
	{
		long[] first = db.addIncoming(message("5551234", "hi", 1000), true);
		long[] second = db.addIncoming(message("5551234", "again", 2000), true);
		long other = db.addIncoming(message("5559999", "yo", 3000), true)[1];

		// Removing the later message rolls the last text back to "hi" and the count to 1, while
		// the new count stays at 2.
		assertTrue(db.removeMessage(second[0]));
		assertEquals("1 2 hi", summary(first[1]));
		assertTrue(db.removeMessage(first[0]));
		// Removing the thread's only message deletes the thread row too.
		assertEquals("none", summary(first[1]));

		db.deleteThread(other);
		assertEquals("none", summary(other));
		Cursor threads = db.getConversations();
		assertEquals(0, threads.getCount());
		threads.close();
	}

	@Test
	public void callLogMarksMissedCallsNew()
	{
		db.addCall("5551234", 3, 1000, 0);
		db.addCall("5551234", 1, 2000, 65);

		// The call at 2000 comes back before the one at 1000; only the type-3 call is stored as
		// new.
		Cursor calls = MessageDatabase.queryCalls(new String[] { "type", "new", "duration" }, null);
		assertEquals(2, calls.getCount());
		calls.moveToFirst();
		assertEquals("1 0 65", calls.getInt(0) + " " + calls.getInt(1) + " " + calls.getLong(2));
		calls.moveToNext();
		assertEquals("3 1 0", calls.getInt(0) + " " + calls.getInt(1) + " " + calls.getLong(2));
		calls.close();

		MessageDatabase.markAllCallsRead();
		// After markAllCallsRead no row has a nonzero new flag.
		Cursor unread = MessageDatabase.queryCalls(null, "new!=0");
		assertEquals(0, unread.getCount());
		unread.close();
	}
}
