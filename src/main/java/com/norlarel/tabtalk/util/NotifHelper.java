package com.norlarel.tabtalk.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * The tablet's notifications of new messages. When the user clears the message notification, its
 * delete intent reaches the receiver registered here, which forgets the messages it listed.
 */
public final class NotifHelper
{
	static final String ACTION_DELETED = "com.norlarel.tabtalk.intent.action.NOTIFICATION_DELETED";

	/** How many new messages the message notification lists. */
	static int unseenCount;

	private static BroadcastReceiver deletedReceiver;

	public static synchronized void registerDeletedReceiver(Context context)
	{
		if (deletedReceiver == null) {
			deletedReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context ctx, Intent intent) {
					unseenCount = 0;
				}
			};
			context.getApplicationContext().registerReceiver(deletedReceiver, new IntentFilter(ACTION_DELETED));
		}
	}

	public static synchronized void unregisterDeletedReceiver(Context context)
	{
		if (deletedReceiver != null) {
			context.getApplicationContext().unregisterReceiver(deletedReceiver);
			deletedReceiver = null;
		}
	}
}
