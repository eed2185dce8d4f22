/*
 * Builds and posts the app's notifications under fixed ids, so each new one replaces the last of
 * its kind. The kinds are a status notification returned to the caller, a new-message notification
 * counted in unseenCount, an incoming-call notification that also starts the call, and an MMS
 * error. unseenCount rises with each message and goes back to 0 when the message notification is
 * cancelled or its delete broadcast arrives. The broadcast only has an effect after
 * registerDeletedReceiver has run. Texts come from string resources, and taps open activities
 * named by class.
 */
package com.norlarel.tabtalk.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.norlarel.tabtalk.R;

/**
 * The app's notifications: the link's status, and on the tablet new messages, a ringing phone and
 * an MMS the phone could not send. When the user clears the message notification, its delete
 * intent reaches the receiver registered here, which forgets the messages it listed.
 */
public final class NotifHelper
{
	/**
	 * Ids passed to NotificationManager.notify. Posting again with one of them replaces the
	 * notification of that kind.
	 */
	static final int NOTIF_SMS = 1, NOTIF_MMS_ERROR = 2, NOTIF_INCOMING = 3;
	private static final String PACKAGE = "com.norlarel.tabtalk";

	/**
	 * Action of the delete intent attached to message notifications. It goes out as an implicit
	 * broadcast and is caught by the receiver registered below.
	 */
	static final String ACTION_DELETED = "com.norlarel.tabtalk.intent.action.NOTIFICATION_DELETED";

	/** How many new messages the message notification lists. */
	static int unseenCount;

	/**
	 * Kept so it can be unregistered; null means no receiver is registered.
	 */
	private static BroadcastReceiver deletedReceiver;

	public static synchronized void registerDeletedReceiver(Context context)
	{
		// Repeated calls register only one receiver.
		if (deletedReceiver == null) {
			deletedReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context ctx, Intent intent) {
					// Only resets the count, so the next message notification shows 1 again.
					unseenCount = 0;
				}
			};
			// Registered on the application context so it outlives the calling component.
			// unregisterDeletedReceiver unregisters it from the same application context.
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

	/**
	 * The service's status: the link's state and transport (1 Bluetooth, 2 Wi-Fi), and on the
	 * tablet the phone's battery level (batteryLevel 0-100, or negative when unknown).
	 */
	@SuppressWarnings("deprecation")
	public static Notification buildStatusNotification(Context context, int state, int connectionType, int deviceType,
			int batteryStatus, int batteryLevel)
	{
		// Any transport other than 1 gets the Wi-Fi icons.
		boolean bt = connectionType == 1;
		int icon;
		String text;
		// 1 is listening, 2 connecting and 3 connected. Any other value, including 0 and 5, is
		// shown as disconnected.
		switch (state) {
			case 1:
				icon = bt ? R.drawable.stat_bt_dc : R.drawable.stat_wifi_dc;
				text = context.getString(R.string.stat_listening);
				break;
			case 2:
				icon = bt ? R.drawable.stat_bt_dc : R.drawable.stat_wifi_dc;
				text = context.getString(R.string.stat_connecting);
				break;
			case 3:
				icon = bt ? R.drawable.stat_bt_connected : R.drawable.stat_wifi_connected;
				text = context.getString(R.string.stat_connected);
				// The battery text appears only on the tablet and only when level and status are
				// both non-negative. For example, level 80 with status 2 shows
				// stat_connected_battery with 80, while level -1 keeps the plain connected text.
				if (deviceType == 1 && batteryLevel >= 0 && batteryStatus >= 0) {
					text = context.getString(R.string.stat_connected_battery, batteryLevel);
				}
				break;
			default:
				icon = bt ? R.drawable.stat_bt_dc : R.drawable.stat_wifi_dc;
				text = context.getString(R.string.stat_disconnected);
				break;
		}
		// CLEAR_TOP brings back a main screen already in its task instead of stacking another one.
		Intent main = IntentFactory.getMainIntent(context, deviceType).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Ongoing, so the user cannot swipe it away, in every state except 0 and 5.
		Notification.Builder builder = new Notification.Builder(context).setSmallIcon(icon).setContentTitle(context.getString(R.string.app_name))
				.setContentText(text).setOngoing(state != 0 && state != 5)
				.setContentIntent(PendingIntent.getActivity(context, 0, main, 0));
		// "Hide the status icon": the lowest priority keeps the notification out of the status bar.
		if (Build.VERSION.SDK_INT >= 16
				&& Preferences.getPreferences(context).getBoolean(context.getString(R.string.PREFS_HIDEICON), false)) {
			// Below API 16 the hide-icon preference has no effect, since the condition above skips
			// setPriority there.
			builder.setPriority(Notification.PRIORITY_MIN);
		}
		// getNotification is the older name of build; the annotation silences its deprecation
		// warning.
		return builder.getNotification();
	}

	/**
	 * A new message from the phone; it opens the thread, and with alert the popup shows it. Without
	 * alert it only updates the notification, silently.
	 */
	@SuppressWarnings("deprecation")
	public static void showSmsNotification(Context context, String address, String name, long messageId, long threadId,
			long date, String body, boolean alert)
	{
		// Counted before building, so setNumber includes this message. For example, the third
		// message since the last reset shows 3.
		unseenCount++;
		// Without a given name, Recipient.get resolves the contact on this thread and falls back
		// to the number.
		String title = name != null ? name : Recipient.get(address, false).getName();
		// Opens the tablet main screen (type 1) on this thread. The request code is always 0 with
		// FLAG_UPDATE_CURRENT, so the one pending intent is refreshed to carry the latest thread
		// and time.
		Intent open = IntentFactory.getMainIntent(context, 1).putExtra("com.tabtalk.intent.extra.THREAD", threadId)
				.putExtra("com.tabtalk.intent.extra.TIME", System.currentTimeMillis())
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// With alert false, setOnlyAlertOnce keeps a notification that is already showing from
		// sounding again on this update.
		Notification.Builder builder = new Notification.Builder(context).setSmallIcon(R.drawable.stat_notify_sms)
				.setContentTitle(title).setContentText(body).setTicker(title + ": " + body).setWhen(date)
				.setNumber(unseenCount).setAutoCancel(true).setOnlyAlertOnce(!alert)
				.setContentIntent(PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_UPDATE_CURRENT))
				.setDeleteIntent(PendingIntent.getBroadcast(context, 0, new Intent(ACTION_DELETED), 0));
		if (alert) {
			// Sound, vibration and lights are used only for alerting messages.
			builder.setDefaults(Notification.DEFAULT_ALL);
			// the popup, with a quick reply, queues the messages that arrive while it shows
			context.startActivity(new Intent().setClassName(context, PACKAGE + ".Popup").putExtra("number", address)
					.putExtra("text", body).putExtra("time", date).putExtra("threadId", threadId).putExtra("msgId", messageId)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
		// Every thread shares the single NOTIF_SMS id, so each new message replaces the one
		// message notification.
		notify(context, NOTIF_SMS, builder.getNotification());
	}

	/** The phone rings: the call starts ringing on the tablet, and the notification of who calls opens the call screen. */
	@SuppressWarnings("deprecation")
	public static void showIncomingCall(Context context, String address)
	{
		// The call starts on the tablet before the notification is posted. The caller's name then
		// comes from Recipient, falling back to the number.
		CallManager.getInstance(context).placeCall(context, address);
		String caller = Recipient.get(address, false).getName();
		Intent call = new Intent().setClassName(context, PACKAGE + ".CallActivity")
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		notify(context, NOTIF_INCOMING, new Notification.Builder(context)
				.setSmallIcon(R.drawable.stat_sys_phone_call_ringing).setContentTitle(context.getString(R.string.incoming_call))
				.setContentText(caller).setTicker(caller).setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(context, 0, call, 0)).getNotification());
	}

	/** The phone could not send an MMS; it opens the help on MMS settings. */
	@SuppressWarnings("deprecation")
	public static void showMmsError(Context context)
	{
		Intent help = new Intent().setClassName(context, PACKAGE + ".Help").putExtra("file", "mms")
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Has its own id, so it stays apart from message notifications, and a repeated failure
		// replaces the earlier one.
		notify(context, NOTIF_MMS_ERROR, new Notification.Builder(context).setSmallIcon(R.drawable.stat_notify_sms)
				.setContentTitle(context.getString(R.string.mms_error_title))
				.setContentText(context.getString(R.string.mms_error_text)).setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(context, 0, help, 0)).getNotification());
	}

	/** The popup has shown the new messages up to lastMessageId, so their notification goes. */
	public static void startBackgroundTask(Context context, long lastMessageId)
	{
		cancelSmsNotification(context);
	}

	/** The message notification lists every thread, so reading one clears it. */
	public static void clearThreadNotification(Context context, long threadId)
	{
		cancelSmsNotification(context);
	}

	public static void cancelSmsNotification(Context context)
	{
		// The count is reset together with the cancel, so the next message notification starts at
		// 1. Cancelling when nothing is shown does nothing.
		unseenCount = 0;
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIF_SMS);
	}

	/**
	 * Every post goes through here; posting under an id that is already showing replaces that
	 * notification.
	 */
	private static void notify(Context context, int id, Notification notification)
	{
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
	}
}
