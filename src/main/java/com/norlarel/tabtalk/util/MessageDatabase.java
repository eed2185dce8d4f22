/*
 * Keeps the app's own SQLite store of conversation threads, messages and calls, and also reads
 * recipient data from the platform's mms-sms provider and saves outgoing MMS as drafts through
 * PduPersister. One instance is created by init() and shared; the static query helpers read it
 * directly, so init() must run before any of them. Writes to messages usually also update the
 * matching threads row (count, new, lastText, date, draft), so the two tables stay in step. After
 * a change, observers are told through CONTENT_URI, its per-thread child URI, or the calls URI.
 * Sync runs inside one database transaction opened by beginSync() and closed by endSync().
 */
package com.norlarel.tabtalk.util;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;
import android.text.TextUtils;
import android.util.Base64;

import com.norlarel.tabtalk.R;
import com.norlarel.tabtalk.data.ContentTypes;
import com.norlarel.tabtalk.data.MmsDrafts;
import com.google.android.mms.MmsException;
import com.google.android.mms.pdu.EncodedStringValue;
import com.google.android.mms.pdu.PduBody;
import com.google.android.mms.pdu.PduPart;
import com.google.android.mms.pdu.PduPersister;
import com.google.android.mms.pdu.SendReq;
import com.norlarel.tabtalk.event.CallEventRequest;
import com.norlarel.tabtalk.widget.InboxWidgetProvider;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Set;

public final class MessageDatabase {
	/**
	 * Set once by init() and never cleared, so getInstance() returns null until init() has run.
	 */
	private static MessageDatabase instance = null;

	/**
	 * Base URI for change notifications. getConversations() watches it directly, and
	 * getThreadMessages() watches the thread id appended to it.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://tablettalk/");

	/*
	 * Map Android status to MessageDatabase status
	 */
	public static final HashMap STATUS_MAP = new HashMap(4);
	/**
	 * Maps each Android status code to the value this database stores: 0, 32 and 64 stay as they
	 * are, and 1, 2 and 3 all become -1.
	 */
	static
	{
		STATUS_MAP.put(2, -1);
		STATUS_MAP.put(0, 0);
		STATUS_MAP.put(32, 32);
		STATUS_MAP.put(64, 64);
		STATUS_MAP.put(3, -1);
		STATUS_MAP.put(1, -1);
	}

	/*
	 * Map call log types to matching Tabletalk message types
	 */
	public static final HashMap TYPE_MAP = new HashMap(4);
	/**
	 * Pairs each call log type code with a message type code, for example call type 4 with message
	 * type 5.
	 */
	static
	{
		TYPE_MAP.put(1,  2);
		TYPE_MAP.put(2,  1);
		TYPE_MAP.put(3,  3);
		TYPE_MAP.put(4,  5);
	}

	/**
	 * Column order matters: callers of getThread() and getConversations() read these columns by
	 * position.
	 */
	private static final String[] THREAD_COLUMNS = {"_id", "number", "lastText", "draft", "date", "count", "new"};

	private static final String[] MESSAGE_SHORT_COLUMNS = {"_id", "number", "text", "date", "type"};

	/**
	 * Columns returned by getThreadMessages(), in the order readers index them.
	 */
	private static final String[] MESSAGE_COLUMNS = {"_id", "text", "date", "type", "status", "number", "ct", "img"};

    private static final String[] ADDRESS_COLUMNS = new String[] {"address", "body", "date", "type"};

    private static final Uri CANONICAL_ADDRESS_URI = Uri.parse("content://mms-sms/canonical-address");

    private static final Uri CONVERSATIONS_URI = Uri.parse("content://mms-sms/conversations");

    private static final String[] THREAD_ID_COLUMN = {"thread"};

    /**
     * thread comes first and img second, matching getLong(0) and getString(1) in removeMessage()
     * and deleteThread().
     */
    private static final String[] THREAD_IMG_COLUMNS = {"thread", "img"};

    private static String tag = "TabletTalk";

	/**
	 * Milliseconds added to the date of type 2 messages in insertReceivedMessage(). Set by
	 * beginSync() and stays 0 when the timestamp option is off.
	 */
	private long syncOffset = 0;

	private DatabaseHelper helper;

	private SQLiteDatabase db;

	private Context context;

	/**
	 * Opens the writable database right away, so every method after construction can use db
	 * without opening it again.
	 */
	private MessageDatabase(Context context) {
		this.context = context;
		helper = new DatabaseHelper(this.context);
		this.db = helper.getWritableDatabase();
	}

	/**
	 * Reads the thread's current count and new values first, then stores them incremented, so
	 * calls on one thread must not overlap. Example: count 4 and new 1 with unread true become
	 * count 5 and new 2. Type 3 is kept only as the thread's draft text; no message row is
	 * inserted, and the thread id is returned in place of a message id. If the thread row is
	 * missing, both counters start at 0 and the final update changes no rows.
	 */
	private long insertMessage(long threadId, String number, String text, long date, int type, int status, boolean unread) {
		Cursor cursor = db.query("threads", new String[] {"count", "new"}, "_id=" + threadId, null, null, null, null);
		int count = 0, newCount = 0;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
				newCount = cursor.getInt(1);
			}
			cursor.close();
		}
		long id = threadId;
		ContentValues values = new ContentValues(7);
		// Type 3 must not add a messages row; its text goes into the threads draft column below.
		if (type != 3) {
			values.put("number", number);
			values.put("thread", threadId);
			values.put("text", text);
			values.put("date", date);
			values.put("type", type);
			values.put("status", status);
			values.put("lock", 0);
			id = db.insert("messages", null, values);
		}
		// values is reused for the thread update, so the message columns must be cleared first or
		// update() would write columns that threads may not have.
		values.clear();
		values.put("date", date);
		if (type == 3) {
			// Drafts
			values.put("draft", text);
		} else {
			values.put("lastText", text);
			count++;
			values.put("count", count);

			// new only goes up for unread messages; otherwise the column is left out and keeps its
			// old value.
			if (unread) {
				newCount++;
				values.put("new", newCount);
			}
		}
		db.update("threads", values, "_id=" + threadId, null);
		return id;
	}

	/**
	 * Static helpers that dereference instance, so they throw if init() has not been called.
	 * selection is passed through as raw SQL.
	 */
	public static Cursor queryMessages(String selection) {
		return instance.db.query("messages", null, selection, null, null, null, "_id DESC");
	}

	public static Cursor queryThreads(String[] projection, String selection) {
		return instance.db.query("threads", projection, selection, null, null, null, "date DESC");
	}

	/*
	 * Get the shared instance created by init()
	 */
	public static MessageDatabase getInstance() {
		return instance;
	}

    // Get a semicolon separated list of the addresses of a conversation's recipients
    public static String getRecipientNames(Context context, long thread_id) {
        // recipient_ids holds canonical address ids separated by spaces. Each id is looked up and
        // the addresses are joined with "; ". For example, "12 15" gives "address12; address15".
        // Tokens that are not numbers are skipped, and null is returned when the conversation has
        // no recipients row.
        String recipients = getThreadRecipientIds(context, thread_id);
        if (recipients != null) {
            String[] IDs = recipients.split(" ");
            StringBuilder addressList = new StringBuilder(IDs.length * 10);

            for (String id : IDs) {
                try {
                    long idLong = Long.parseLong(id);
                    // The separator goes in only before the second and later addresses, so there
                    // is no leading "; ".
                    if (addressList.length() > 0)
                        addressList.append("; ");

                    addressList.append(getAddress(context, idLong));

                } catch (NumberFormatException e) {
                    /* do nothing */
                }
            }

            return addressList.toString();

        }
        return null;
    }

    /**
     * Only the first call builds the instance, and the context passed later is ignored.
     */
    public static void init(Context context) {
		if (instance == null)
			instance = new MessageDatabase(context);
	}

	/**
	 * Copies between two files in the app's private storage in 1 KB chunks, overwriting the
	 * target. It stops when read() returns 0 or -1.
	 */
	public static void copyFile(Context context, String fileFrom, String fileTo) throws IOException {
		FileInputStream input = context.openFileInput(fileFrom);
		FileOutputStream output = context.openFileOutput(fileTo, Context.MODE_PRIVATE);
		byte[] buffer = new byte[1024];
		while (true) {
			int len = input.read(buffer);
			if (len <= 0)
				break;
			output.write(buffer, 0, len);
		}
		input.close();
		output.close();
	}

    public static Cursor queryCalls(String[] projection, String selection) {
        return instance.db.query("calls", projection, selection, null, null, null, "date DESC");
    }

    /**
     * Builds a SendReq for the split recipients and saves it into the MMS drafts box, returning
     * its URI, or null if the persister throws MmsException. For a text MIME type with a non-empty
     * subject, the subject's bytes become a text part. Otherwise the subject becomes the MMS
     * subject, and fileName is Base64-decoded to form the attachment body.
     */
    private Uri createMms(String to, String subject, String mimeType, String fileName, long threadId) {
		String[] dests = RecipientList.splitNumbers(to);
		SendReq sendReq = new SendReq();
		EncodedStringValue[] encodedNumbers = EncodedStringValue.encodeStrings(dests);
		if (encodedNumbers != null)
			sendReq.setTo(encodedNumbers);
		if (!TextUtils.isEmpty(null))
			sendReq.setSubject(new EncodedStringValue(((CharSequence) null).toString()));
		// The PDU date is in seconds, so the millisecond clock is divided by 1000.
		sendReq.setDate(System.currentTimeMillis() / 1000);
		PduBody pduBody = new PduBody();
		if (ContentTypes.isTextType(mimeType) && !TextUtils.isEmpty(subject)) {
			PduPart attachment = new PduPart();
			attachment.setData(subject.getBytes());
			// Part names join the thread id and the current millis, so two parts made for the same
			// thread get different names unless they are created in the same millisecond.
			attachment.setName(("text" + threadId + "_" + System.currentTimeMillis()).getBytes());
			attachment.setContentType(mimeType.getBytes());
			pduBody.addPart(attachment);
		} else {
			if (!TextUtils.isEmpty(subject)) {
				EncodedStringValue a[] = EncodedStringValue.extract(subject);
				if (a != null && a.length > 0)
					sendReq.setSubject(a[0]);
			}
			if (fileName != null && mimeType != null) {
				PduPart attachment = new PduPart();
				// fileName carries Base64 content, not a path, and it is decoded straight into the
				// part's data.
				attachment.setData(Base64.decode(fileName, 0));
				attachment.setName(("attachment" + threadId + "_" + System.currentTimeMillis()).getBytes());
				attachment.setContentType(mimeType.getBytes());
				pduBody.addPart(attachment);
			}
		}
		sendReq.setBody(pduBody);
		PduPersister sender = PduPersister.getPduPersister(this.context);
		Uri messageUri = null;
		try {
			messageUri = sender.persist(sendReq, MmsDrafts.draftsUri, true, false, null);
		} catch (MmsException ex) {
			ex.printStackTrace();
		}
		return messageUri;
	}

	/**
	 * Tells observers of the base URI and the inbox widget that something changed. Used after
	 * changes that affect more than one thread.
	 */
	public static void notifyChanged(Context context) {
		context.getContentResolver().notifyChange(CONTENT_URI, null);
        InboxWidgetProvider.notifyDataChanged(context);
	}

	/**
	 * Builds CONTENT_URI/threadId, the same URI that getThreadMessages() registers on its cursors,
	 * so open views of that thread reload.
	 */
	public static void notifyThreadChanged(Context context, long threadId) {
		Uri uri = ContentUris.withAppendedId(CONTENT_URI, threadId);
		context.getContentResolver().notifyChange(uri, null);
        InboxWidgetProvider.notifyDataChanged(context);
	}

	/**
	 * @return The address stored under the given canonical address id
	 */
	private static String getAddress(Context context, long threadId) {
        Cursor cursor = context.getContentResolver().query(ContentUris.withAppendedId(CANONICAL_ADDRESS_URI, threadId), null, null, null, null);
        String address = null;
        try {
            if (cursor != null && cursor.moveToFirst()) {
                address = cursor.getString(0);
            }

        } finally {
            if (cursor != null)
                cursor.close();
        }
        return address;
    }

	private static void notifyCallsChanged(Context context) {
		context.getContentResolver().notifyChange(Uri.parse("content://tablettalk/calls"), null);
	}

    /**
     * Queries conversations/<threadId>/recipients for the space-separated recipient_ids string.
     * Returns null when there is no row.
     */
    private static String getThreadRecipientIds(Context context, long threadId) {
        String[] projection = new String[] {"recipient_ids"};
        Uri uri = Uri.withAppendedPath(ContentUris.withAppendedId(CONVERSATIONS_URI, threadId), "recipients");
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }

        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    /**
     * Only rows that still have new set are updated, then observers of the calls URI are notified.
     */
    public static void markAllCallsRead() {
		ContentValues values = new ContentValues(1);
		values.put("new", 0);
		instance.db.update("calls", values, "new!=0", null);
		notifyCallsChanged(instance.context);
	}

	/**
	 * Returns false for null, so rows without an attachment can be passed without a check.
	 */
	private boolean deleteAttachment(String filename) {
		if (filename == null)
			return false;
		return context.deleteFile(filename);
	}

	private String getImageName(long id) {
		String name = null;
		Cursor cursor = db.query("messages", new String[] {"img"}, "_id=" + id, null, null, null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst())
					name = cursor.getString(0);
			} finally {
				cursor.close();
			}
		}
		return name;
	}

	/*
	 * Get the thread that contains the given message
	 */
	private long getThreadId(long messageId) {
		Cursor cursor = db.query("messages", THREAD_ID_COLUMN, "_id=" + messageId, null, null, null, null);
		long threadId = -1;
		try {
			if (cursor.moveToFirst())
				threadId = cursor.getLong(0);
		} finally {
			cursor.close();
		}
		return threadId;
	}

	/**
	 * Add a message to a thread
	 * @param threadId		The thread id
	 * @param number		The phone number
	 * @param text			The message text
	 * @param date			The time of the message
	 * @param type			The message type
	 * @param status		The message status
	 */
	public final long insertMessage(long threadId, String number, String text, long date, int type, int status) {
		long id = insertMessage(threadId, number, text, date, type, status, false);
		notifyThreadChanged(context, threadId);
		return id;
	}

	/**
	 * For types 5 and 2, the to argument is stored in the number column and number goes into m_to.
	 * Other types store number directly. The content type is written afterward with a second
	 * update on the new row's id.
	 */
	public final long insertMessage(long threadId, String to, String number, String text, long date, int type, int status, boolean unread, String mimeType) {
		long id;
		ContentValues values;
		if (type == 5 || type == 2) {
			id = insertMessage(threadId, to, text, date, type, status, unread);
			values = new ContentValues(2);
			values.put("m_to", number);
		} else {
			id = insertMessage(threadId, number, text, date, type, status, unread);
			values = new ContentValues(1);
		}
		values.put("ct", mimeType);
		db.update("messages", values, "_id=" + id, null);
		notifyThreadChanged(context, threadId);
		return id;
	}

	/**
	 * Add a call to the calls table.
	 * 
	 * @param number		The phone number
	 * @param date			The call date in unix millis
	 * @param duration		The call duration
	 * @param callType		The call type
	 */
	public final long addCall(String number, int callType, long date, long duration) {
		Recipient recipient = Recipient.get(number, true);
		ContentValues values = new ContentValues(6);
		values.put("number", number);
		values.put("date", date);
		values.put("duration", duration);
		values.put("type", callType);
		values.put("new", callType == CallLog.Calls.MISSED_TYPE);

        values.put("matched_number", recipient.getMatchedNumber());

        long callId = db.insert("calls", null, values);
		notifyCallsChanged(context);
		return callId;
	}

	/**
	 * Inserts a bare messages row with no thread, and leaves the threads table unchanged.
	 */
	public final long addSms(String number, String text, long date, int type, int status) {
		ContentValues values = new ContentValues(5);
		values.put("number", number);
		values.put("text", text);
		values.put("date", date);
		values.put("type", type);
		values.put("status", status);
		return db.insert("messages", null, values);
	}

    /**
     * Create a new thread for recipients and return new thread id
     */
    public final long addThread(Set<String> recipients) {
        StringBuilder numbers = new StringBuilder();
        for (String number : recipients) {
            if (numbers.length() > 0)
                numbers.append("; ");
            numbers.append(number);
        }
        ContentValues values = new ContentValues(8);
        values.put("number", numbers.toString());
        values.put("name", numbers.toString());
        values.put("lastText", "");
        values.put("date", "0");
        values.put("draft", "");
        values.put("count", 0);
        values.put("new", 0);
        values.put("lock", 0);
        return db.insert("threads", null, values);
    }

	// Get the conversation that matches one or more recipients
    public final long getThreadIdForNumbers(String[] recipients) {
        RecipientList list = RecipientList.fromNumbers(recipients);
        return Conversation.lookup(context, list, false).getThreadId();
    }

    /**
     * Setting the notification URI to the per-thread child of CONTENT_URI lets
     * notifyThreadChanged() refresh this cursor. The cursor is returned already on its first row.
     */
    public final Cursor getThreadMessages(long threadId, boolean descending) {
		String selection = "thread=" + threadId;
		String order = descending ? "_id DESC" : null;
		Cursor cursor = db.query("messages", MESSAGE_COLUMNS, selection, null, null, null, order);
		if (cursor != null) {
			cursor.setNotificationUri(context.getContentResolver(), ContentUris.withAppendedId(CONTENT_URI, threadId));
			cursor.moveToFirst();
		}
		return cursor;
	}

    /**
     * First records a local messages row with type 6 and status 1, then saves the MMS draft. The
     * request carries the draft URI (or null if saving failed), the local row id and the thread
     * id.
     */
    public final CallEventRequest sendMms(String to, String subject, String mimeType, String fileName, long threadId) {
        long id = addSms(to, subject, System.currentTimeMillis(), 6, 1);
        final Uri messageUri = createMms(to, subject, mimeType, fileName, threadId);
        return new CallEventRequest(messageUri == null ? null : messageUri.toString(), id, threadId);
    }


	public final String getNumber(long id) {
		String number = null;
		Cursor cursor = db.query("messages", new String[] {"number"}, "_id=" + id, null, null, null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst())
					number = cursor.getString(0);
			} finally {
				cursor.close();
			}
		}
		return number;
	}

	/**
	 * Writes the bytes to a private file named from the message id and the current millis, then
	 * stores the file name in img and extension in ct. If writing fails, img is set to "err", but
	 * the generated name is still returned.
	 */
	public final String saveAttachment(long id, byte[] filebytes, String extension) {
		ContentValues values = new ContentValues(2);
		String filename = "attachment_" + id + "_" + System.currentTimeMillis();
		values.put("ct", extension);
		FileOutputStream outputStream = null;
		try {
			try {
				outputStream = context.openFileOutput(filename, Context.MODE_PRIVATE);
				outputStream.write(filebytes);
			} finally {
				if (outputStream != null)
					outputStream.close();
			}
			values.put("img", filename);
		} catch (IOException e) {
			values.put("img", "err");
		}
		db.update("messages", values, "_id=" + id, null);
		return filename;
	}

	/**
	 * Status 3 sets type 4, and statuses 2, 0, 32 or 64 set type 1. Any other status leaves the
	 * type unchanged. The thread is found after the update, from the message row.
	 */
	public final void updateStatus(long messageId, int status, long date) {
		ContentValues values = new ContentValues(3);
		values.put("status", status);
		values.put("date", date);
		if (status == 3)
			values.put("type", 4);
		else if (status == 2 || status == 0 || status == 32 || status == 64)
			values.put("type", 1);
		db.update("messages", values, "_id=" + messageId, null);
		long threadId = getThreadId(messageId);
		notifyThreadChanged(context, threadId);
	}

	/**
	 * Writes only the message row, leaving the thread's count and lastText unchanged. Callers can
	 * add those later with updateThreadSummary(). This method changes message.date on the caller's
	 * object when it adds the offset.
	 */
	public final void insertReceivedMessage(long threadId, IncomingMessage message) {
		ContentValues msgBnds = new ContentValues(7);
		msgBnds.put("number", message.address);
		msgBnds.put("thread", threadId);
		msgBnds.put("text", message.body);
		// For example, a 2-hour setting makes syncOffset 7,200,000, so a type 2 message dated
		// 1,000 is stored as 7,201,000.
		if (syncOffset != 0 && message.type == 2)
			message.date += syncOffset;
		msgBnds.put("date", message.date);
		msgBnds.put("type", message.type);
		msgBnds.put("status", message.box);
		msgBnds.put("lock", 0);
		db.insert("messages", null, msgBnds);
	}

	public final void updateDraft(long threadId, String text, long date) {
		ContentValues values = new ContentValues(2);
		values.put("date", date);
		values.put("draft", text);
		db.update("threads", values, "_id=" + threadId, null);
		notifyThreadChanged(context, threadId);
	}

	/**
	 * Adds count to the stored count instead of replacing it: stored 10 with count 5 gives 15. The
	 * text is escaped with sqlEscapeString because it is built into the SQL string.
	 */
	public final void updateThreadSummary(long threadId, String text, long date, int count) {
		String sql = "  UPDATE threads SET date = "+date+
				 ", lastText = "+DatabaseUtils.sqlEscapeString(text)+
				 "  , count = "+
				 "     (SELECT count FROM threads "+
				 "      WHERE _id = "+threadId+") "+
				 "    + "+count+" "+
				 " WHERE threads._id = "+threadId+";";
		db.execSQL(sql);
	}

	public final void updateImage(long messageId, String filename, String mimeType) {
		ContentValues values = new ContentValues(2);
		values.put("img", filename);
		values.put("ct", mimeType);
		db.update("messages", values, "_id=" + messageId, null);
	}

	/**
	 * Add a received message to the database
	 * @return The message id and the thread id
	 */
	public final long[] addIncoming(IncomingMessage message, boolean unread) {
		String number = message.address;
		String text = message.body;
		long date = message.date;
		int type = message.type;
		int status = message.box;
		RecipientList recipient = RecipientList.parse(number, true);
		long threadId = Conversation.lookup(context, recipient, true).getThreadId();
		long[] ret = new long[2];
		ret[0] = insertMessage(threadId, number, text, date, type, status, unread);
		ret[1] = threadId;
		return ret;
	}

	/**
	 * Get the conversation thread specified by a list of recipients
	 * @param recipients   The recipients
	 * @return The thread id
	 */
	public final long getThreadIdFor(String recipients) {
        RecipientList list = RecipientList.parse(recipients, false);
		return Conversation.lookup(context, list, false).getThreadId();
	}

	public final Cursor getThread(long threadId) {
		// The id is passed as a bound argument, and the cursor is returned already on its first
		// row.
		Cursor cursor = db.query("threads", THREAD_COLUMNS, "_id=?", new String[] { Long.toString(threadId) }, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	public final String saveBase64Attachment(long id, String file, String ext) {
		return saveAttachment(id, Base64.decode(file, 0), ext);
	}

	/**
	 * Returns false when no database was ever opened, instead of throwing.
	 */
	public final boolean isOpen() {
		return db != null ? db.isOpen() : false;
	}

	public final Cursor getConversations() {
		Cursor cursor = db.query("threads", THREAD_COLUMNS, null, null, null, null, "date DESC");
		if (cursor != null) {
			cursor.moveToFirst();
			cursor.setNotificationUri(context.getContentResolver(), CONTENT_URI);
		}
		return cursor;
	}

	/*
	 * Get all calls made to or from the given number
	 */
	public final Cursor getCallsForNumber(String number) {
		// Matches either the raw number or the normalized matched_number stored by addCall(),
		// newest first.
		Cursor cursor = db.query("calls", new String[] { "_id", "date", "duration", "type" }, "number=? OR matched_number=?", new String[] { String.valueOf(number), String.valueOf(number) }, null, null, "date DESC");
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	public final String getDraft(long threadId) {
		String draft = null;
		Cursor cursor = db.query("threads", new String[] { "draft" }, "_id=" + threadId, null, null, null, null);
		try {
			if (cursor.moveToFirst()) {
				draft = cursor.getString(0);
			}
		} finally {
			cursor.close();
		}
		return draft;
	}

	/**
	 * Uses the same type 4 and status 3 pair that updateStatus() sets for status 3, and also adds
	 * 1 to the thread's new counter so the failure shows as unread.
	 */
	public final void markFailed(long messageId) {
		ContentValues values = new ContentValues(2);
		values.put("type", 4);
		values.put("status", 3);
		db.update("messages", values, "_id=" + messageId, null);

        long threadId = getThreadId(messageId);
        String sql = "  UPDATE threads SET new = "+
                     "     (SELECT new FROM threads "+
                     "      WHERE _id = "+threadId+") "+
                     "    + 1 "+
                     " WHERE threads._id = "+threadId+";";
        db.execSQL(sql);

        notifyThreadChanged(context, threadId);
	}

	public final Cursor getRecentMessages() {
		// The LIMIT is placed in the orderBy argument, so this returns at most the 100 messages
		// with the highest ids.
		Cursor cursor = db.query("messages", MESSAGE_SHORT_COLUMNS, null, null, null, null, "_id DESC LIMIT 100");
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * Sets draft to an empty string, not null, matching the default used by addThread(). No
	 * notification is sent.
	 */
	public final void clearDraft(long threadId) {
		ContentValues values = new ContentValues(1);
		values.put("draft", "");
		db.update("threads", values, "_id=" + threadId, null);
	}

	public final String getText(long id) {
		String text = null;
		Cursor cursor = db.query("messages", new String[] { "text" }, "_id=" + id, null, null, null, null);
		if (cursor != null && cursor.moveToFirst())
			text = cursor.getString(0);
		cursor.close();
		return text;
	}

	/**
	 * Empties the messages and threads tables but leaves calls. It also deletes every private file
	 * whose name does not start with '.', which includes saved attachments.
	 */
	public final void clearAll() {
		db.delete("messages", null, null);
		db.delete("threads", null, null);
		String[] files = context.getFilesDir().list();
		if (files != null) {
			for (String f : files) {
				if (f.charAt(0) != '.')
					context.deleteFile(f);
			}
		}
		ConnectionMonitor.clearAll();
		notifyChanged(context);
	}

	public final String getTo(long id) {
		String to = null;
		Cursor cursor = db.query("messages", new String[] { "m_to" }, "_id=" + id, null, null, null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst())
					to = cursor.getString(0);
			} finally {
				cursor.close();
			}
		}
		return to;
	}

	/**
	 * The preference holds whole hours, converted to millis (hours × 3,600,000). The transaction
	 * opened here stays open until endSync(). Changes are committed only if
	 * markTransactionSuccessful() was called before then; otherwise they are rolled back.
	 */
	public final void beginSync() {
		if (Preferences.getPreferences(context).getBoolean(context.getString(R.string.PREFS_SYNC_TIMESTAMP), false)) {
			// Convert hours to millis
			syncOffset = Long.parseLong(Preferences.getPreferences(context).getString(context.getString(R.string.PREFS_SYNC_TIMESTAMP_VALUE), "0")) * 3600000;
		} else {
			syncOffset = 0;
		}
		db.beginTransaction();
		SyncStatus.busy = true;
	}

	public final void endSync() {
		db.endTransaction();
		SyncStatus.busy = false;
	}

	/**
	 * Reads the attachment file named in the message's img column in 16 KB chunks. If the file
	 * does not exist, an empty array is returned instead of an exception.
	 */
	public final byte[] readAttachment(long id) throws IOException {
		String name = getImageName(id);
		FileInputStream i = null;
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		try {
			i = context.openFileInput(name);
			byte[] buffer = new byte[16384];
			while (true) {
				int len = i.read(buffer);
				if (len == -1)
					break;
				o.write(buffer, 0, len);
			}
			o.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (i != null)
				i.close();
		}
		byte[] data = o.toByteArray();
		o.close();
		return data;
	}

	public final void markTransactionSuccessful() {
		db.setTransactionSuccessful();
	}

    /**
     * Delete a message
     * @param id  The message id
     */
    public final void deleteMessage(long id) {
        db.delete("messages", "_id="+id, null);
    }

	/**
	 * Clears new on every thread in one update, then notifies the base URI.
	 */
	public final void markAllThreadsRead() {
		ContentValues values = new ContentValues(1);
		values.put("new", 0);
		db.update("threads", values, null, null);
		notifyChanged(context);
	}

    /**
     * Remove the message with the given id and return true if successful.
     * Also updates or deletes the thread depending on whether the deleted 
     * message was the only one in the thread.
     */
	public final boolean removeMessage(long id) {
        String where = "_id=" + id;

        // Find the thread and any attachment of the message
        long threadId = -1;
        String filename = null;
        Cursor cursor = db.query("messages", THREAD_IMG_COLUMNS, where, null, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                threadId = cursor.getLong(0);
                filename = cursor.getString(1);
            }
        } finally {
            cursor.close();
        }
        boolean success = db.delete("messages", where, null) > 0;
        if (filename != null)
            deleteAttachment(filename);

        where = "_id = ? AND _id NOT IN "+
                  "(SELECT thread FROM messages)";
        String[] selectionArgs = new String[] {String.valueOf(threadId)};
        if (db.delete("threads", where, selectionArgs) > 0) {
            ConnectionMonitor.removeThread(threadId);

        } else {
            // If the thread still has messages, its count is recomputed from the remaining rows
            // instead of decremented.
            String sql = "  UPDATE threads SET count = "+
                         "     (SELECT COUNT(messages._id) FROM messages "+
                         "      LEFT JOIN threads "+
                         "      ON threads._id = thread "+
                         "      WHERE thread = "+threadId+") "+
                         " WHERE threads._id = "+threadId+";";
            db.execSQL(sql);

            // date and lastText are taken from the newest remaining message, so deleting the
            // latest message shows the one before it.
            sql = "  UPDATE threads  SET "+
                  " date = "+
                  "   (SELECT date FROM "+
                  "       (SELECT date, thread FROM messages)"+
                  "    WHERE thread = "+threadId+" ORDER BY date DESC LIMIT 1)"+
                  ", lastText = "+
                  "   (SELECT text FROM "+
                  "       (SELECT date, text, thread FROM messages)"+
                  "    WHERE thread = "+threadId+" ORDER BY date DESC LIMIT 1) "+
                  " WHERE threads._id = "+threadId+";";
            db.execSQL(sql);

        }
        notifyThreadChanged(context, threadId);
        return success;
	}

	public final Cursor getCalls() {
		Cursor cursor = db.query("calls", new String[] { "_id", "matched_number", "date", "type" }, null, null, null, null, "date DESC");
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	public final Cursor getMessage(long id) {
		String where = "_id=" + id;
		Cursor cursor = db.query("messages", null, where, null, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * Returns the number of deleted rows and notifies observers of the calls URI.
	 */
	public final int clearCalls() {
		int n = db.delete("calls", null, null);
		notifyCallsChanged(context);

		return n;
	}

	public final boolean markThreadRead(long threadId) {
		ContentValues values = new ContentValues(1);
        values.put("new", 0);
        // The new>0 condition means an already-read thread matches no row. The method then returns
        // false without sending a notification.
        int n = db.update("threads", values, "_id= ? AND new>0", new String[] {Long.toString(threadId)});
        if (n > 0)
            notifyChanged(context);

        return n>0;
    }

	public final void deleteThread(long threadId) {
        // Attachment names are collected before the message rows are deleted, since the img column
        // is the only record of them.
        Cursor cursor = db.query("messages", THREAD_IMG_COLUMNS, "thread=" + threadId, null, null, null, null);
        try {
            while (cursor.moveToNext())
                deleteAttachment(cursor.getString(1));

        } finally {
            cursor.close();
        }

        // Delete thread data
        db.delete("messages", "thread=" + threadId, null);

        db.delete("threads", "_id=" + threadId, null);

        // The thread is dropped from ConnectionMonitor as well, and its URI is then notified so
        // open views of it refresh.
        ConnectionMonitor.removeThread(threadId);
        notifyThreadChanged(context, threadId);
	}
}
