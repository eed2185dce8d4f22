/*
 * start records the newest SMS id, then watches the SMS provider and registers for the result
 * broadcasts; stop undoes both, so each stop must follow a start. Provider changes run
 * checkMessages on the handler's thread, which reads only rows newer than lastSeenId and reports
 * them to the PhoneEventListener. trackSend records each message sent for the tablet in ownSends,
 * so that checkMessages drops its sent row instead of reporting it as sent on the phone itself.
 * Result broadcasts skip the listener and reach the handler directly.
 */
package com.norlarel.tabtalk.event;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;

import com.norlarel.tabtalk.data.SmsContract;
import com.norlarel.tabtalk.util.Preferences;
import com.norlarel.tabtalk.util.SmsSender;

import java.util.ArrayList;

/**
 * Follows the phone's messages for ServicePhone: the rows that appear in its SMS provider, and the
 * sent, delivered and MMS results of the messages it sends for the tablet, which reach the
 * service's handler as message 9 with the result code.
 */
public final class CallEventTracker
{
	static final String ACTION_SENT = "com.norlarel.tabtalk.event.MESSAGE_SENT";
	static final String ACTION_DELIVERED = "com.norlarel.tabtalk.event.MESSAGE_DELIVERED";
	static final String ACTION_MMS_SENT = "com.norlarel.tabtalk.intent.action.TRANSACTION_COMPLETED_ACTION";

	/**
	 * The what of every result message; arg1 is the mapped result, arg2 is 0 and obj is the
	 * broadcast intent.
	 */
	private static final int COMMAND_CALLEVENT = 9;
	/**
	 * Read by position in checkMessages: 0 id, 1 address, 2 body, 3 date, 4 type.
	 */
	private static final String[] COLUMNS = { "_id", "address", "body", "date", "type" };

	private final Context context;
	private final Handler handler;
	private final PhoneEventListener listener;
	private final ContentObserver observer;
	private final BroadcastReceiver resultReceiver;
	/** Messages sent for the tablet, as "address\nbody", that the provider is still to show. */
	private final ArrayList<String> ownSends = new ArrayList<String>();
	/**
	 * The highest provider id already handled; rows at or below it are never reported again.
	 */
	private long lastSeenId;

	public CallEventTracker(Context context, Handler connectionHandler, PhoneEventListener listener)
	{
		this.context = context;
		this.handler = connectionHandler;
		this.listener = listener;
		// Built with the handler, so onChange, and with it checkMessages, runs on that handler's
		// thread.
		this.observer = new ContentObserver(connectionHandler) {
			@Override
			public void onChange(boolean selfChange) {
				checkMessages();
			}
		};
		this.resultReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context ctx, Intent intent) {
				handler.obtainMessage(COMMAND_CALLEVENT, resultCode(intent, getResultCode()), 0, intent).sendToTarget();
			}
		};
	}

	/**
	 * The result as the service reads it; for an MMS, 1 is sent, 3 a missing or wrong APN, 2 any
	 * other failure.
	 */
	static int resultCode(Intent intent, int code)
	{
		// Sent and delivered results keep the raw code, e.g. Activity.RESULT_OK stays -1; only the
		// MMS action is mapped.
		if (!ACTION_MMS_SENT.equals(intent.getAction())) {
			return code;
		}
		if (code == android.app.Activity.RESULT_OK) {
			return 1;
		}
		// For example, MMS_ERROR_INVALID_APN gives 3, while any other error code gives 2.
		return code == android.telephony.SmsManager.MMS_ERROR_INVALID_APN
				|| code == android.telephony.SmsManager.MMS_ERROR_CONFIGURATION_ERROR ? 3 : 2;
	}

	public void start()
	{
		// Taken before the observer is registered, so messages already in the provider are never
		// reported.
		lastSeenId = getLatestSmsId(context);
		context.getContentResolver().registerContentObserver(SmsContract.CONTENT_URI, true, observer);
		IntentFilter filter = new IntentFilter(ACTION_SENT);
		filter.addAction(ACTION_DELIVERED);
		filter.addAction(ACTION_MMS_SENT);
		context.registerReceiver(resultReceiver, filter);
	}

	public void stop()
	{
		// Must follow start: unregisterReceiver throws IllegalArgumentException for a receiver
		// that is not registered.
		context.getContentResolver().unregisterContentObserver(observer);
		context.unregisterReceiver(resultReceiver);
	}

	/** Sends an SMS for the tablet; a message the radio does not take is reported failed at once. */
	public void trackSend(long localId, long tabletId, String address, String body, boolean requestDelivery)
	{
		synchronized (ownSends) {
			// Added before sending, so the sent row cannot reach checkMessages before its key is
			// listed; the lock guards against removals on the handler's thread.
			ownSends.add(address + "\n" + body);
		}
		if (!new SmsSender(context, address, body, requestDelivery, localId, tabletId).send()) {
			listener.onOutgoingCall(localId, tabletId, System.currentTimeMillis());
		}
	}

	/** Reports the provider's new rows: received ones unless the receiver forwards them, and sent ones. */
	final void checkMessages()
	{
		// Ascending order leaves lastSeenId at the largest id once the loop ends.
		Cursor cursor = context.getContentResolver().query(SmsContract.CONTENT_URI, COLUMNS, "_id > ?",
				new String[] { Long.toString(lastSeenId) }, "_id ASC");
		if (cursor == null) {
			return;
		}
		try {
			while (cursor.moveToNext()) {
				lastSeenId = cursor.getLong(0);
				String address = cursor.getString(1);
				String body = cursor.getString(2);
				long date = cursor.getLong(3);
				int type = cursor.getInt(4);
				// Received rows (type 1) are reported here only while the incoming fix is off;
				// while it is on, SmsReceiver forwards them instead. Rows of any other type than 1
				// or 2 are skipped, but lastSeenId still moves past them.
				if (type == 1 && !Preferences.incomingFix) {
					listener.onIncomingMessage(address, body, date);
				} else if (type == 2) {
					boolean own;
					synchronized (ownSends) {
						// remove takes out one matching key, so two identical sends each absorb
						// one sent row; a sent row with no key is reported as sent on the phone
						// itself.
						own = ownSends.remove(address + "\n" + body);
					}
					if (!own) {
						listener.onOutgoingMessage(address, body, date);
					}
				}
			}
		} finally {
			cursor.close();
		}
	}

	/** The id of the newest message in the phone's SMS provider, or 0 when there is none. */
	public static long getLatestSmsId(Context context)
	{
		return newest(context, "_id");
	}

	/** The time of the newest message in the phone's SMS provider, or 0 when there is none. */
	public static long getLastEventTime(Context context)
	{
		return newest(context, "date");
	}

	private static long newest(Context context, String column)
	{
		// Sorted descending, so the first row holds the largest value; e.g. ids 5, 9 and 7 give 9,
		// and a null cursor or an empty provider gives 0.
		Cursor cursor = context.getContentResolver().query(SmsContract.CONTENT_URI, new String[] { column }, null,
				null, column + " DESC");
		if (cursor == null) {
			return 0;
		}
		try {
			return cursor.moveToFirst() ? cursor.getLong(0) : 0;
		} finally {
			cursor.close();
		}
	}
}
