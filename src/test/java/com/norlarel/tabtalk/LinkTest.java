/*
 * Runs the tablet's ServiceTab and the phone's ServicePhone in one Robolectric process, so each
 * test plays both devices over one application, one preference store and one SMS provider.
 * wifiOnThisMachine gives every test a fresh port, a connected Wi-Fi network whose saved phone
 * address is loopback, an SMS-capable radio and stub SMS and telephony binders. link starts both
 * services with command 10 and waits until both report state 3. Tests then act through
 * onStartCommand codes, the SMS provider and the telephony shadow, and poll with await until the
 * effect shows in MessageDatabase, notifications, toasts or started activities. Some tests play
 * the phone themselves over raw sockets, and the Bluetooth test joins two shadow sockets with
 * copying threads.
 */
package com.norlarel.tabtalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.DhcpInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ISms;
import com.android.internal.telephony.ITelephony;
import com.android.phone.PhoneTelephony;
import com.android.phone.SmsService;
import com.android.providers.telephony.MmsProvider;
import com.android.providers.telephony.SmsProvider;
import com.norlarel.tabtalk.util.AppVersion;
import com.norlarel.tabtalk.util.Conversation;
import com.norlarel.tabtalk.util.MessageDatabase;
import com.norlarel.tabtalk.util.Preferences;
import com.norlarel.tabtalk.util.RecipientList;
import com.norlarel.tabtalk.util.SyncXmlCodec;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The tablet's ServiceTab and the phone's ServicePhone, linked over Wi-Fi on this machine. */
public class LinkTest extends AppTest
{
	/**
	 * Static, so it keeps counting across the fresh instance JUnit creates for each test. Each
	 * test takes a new port, never one that an earlier test's sockets may still hold.
	 */
	private static int nextPort = 40400;
	private int port;

	private final Uri sms = Uri.parse("content://sms");
	/** The phone's telephony, which takes the calls' answer, end and silence requests. */
	private final PhoneTelephony calls = new PhoneTelephony();

	@Before
	public void wifiOnThisMachine()
	{
		Robolectric.setupContentProvider(SmsProvider.class, "sms");
		// the phone has a radio for messages
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setIsSmsCapable(true);
		shadowOf(telephony).setDeviceSmsCapable(true);
		// SmsManager and the telephony calls look these services up by name. Registering
		// in-process stubs under "isms" and "phone" lets the phone's sends and call requests land
		// on objects the tests can inspect.
		ShadowServiceManager.addBinderService("isms", ISms.class, new SmsService());
		ShadowServiceManager.addBinderService("phone", (Class) ITelephony.class, calls);
		// defaultcon "2" picks the Wi-Fi link; the Bluetooth test overrides it with "1". The port
		// is assigned to the field and stored in the same expression, so both ends and the test
		// agree on it.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("defaultcon", "2")
				.putString("defaultport", Integer.toString(port = nextPort++)).commit();
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		WifiInfo info = ShadowWifiInfo.newInstance();
		// Network id 1 matches the key "1" under which the phone's address is saved at the end of
		// this method.
		shadowOf(info).setNetworkId(1);
		shadowOf(wifi).setConnectionInfo(info);
		// the phone's battery, which the system announces as a sticky broadcast
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80).putExtra("scale", 100)
				.putExtra("status", 2));
		// the tablet's saved address of the phone on this network
		app.getSharedPreferences("wifi_config", Context.MODE_PRIVATE).edit().putString("1", "127.0.0.1").commit();
	}

	/**
	 * Builds the service through runService, then delivers a command as the system would, with
	 * startId 1, in the "onStartCmd" extra that the services read to choose an action.
	 */
	private <T extends BluetoothService> T start(Class<T> type, int command)
	{
		T service = runService(type).get();
		service.onStartCommand(new Intent(app, type).putExtra("onStartCmd", command), 0, 1);
		return service;
	}

	private ServicePhone phone;
	private ServiceTab tab;
	/** The messages the tablet's service sends to its screen. */
	private final List<Integer> screen = new ArrayList<Integer>();

	private void link() throws Exception
	{
		phone = start(ServicePhone.class, 10);
		tab = start(ServiceTab.class, 10);
		// Records each message's what code in arrival order; the sync test looks for codes 30 and
		// 31.
		tab.setUiHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				screen.add(msg.what);
			}
		});
		// Waits for both ends, because either service can reach state 3 before the other.
		await("the link", () -> tab.getState() == 3 && phone.getState() == 3);
	}

	/**
	 * In the SMS provider's type column, 1 is a received message and 2 a sent one; date is in
	 * milliseconds.
	 */
	private void phoneSms(String address, String body, long date, int type)
	{
		ContentValues values = new ContentValues();
		values.put("address", address);
		values.put("body", body);
		values.put("date", date);
		values.put("type", type);
		app.getContentResolver().insert(sms, values);
	}

	/**
	 * Closes the cursor even if getCount throws, so await conditions that call it many times leave
	 * no cursors open.
	 */
	private static int count(Cursor cursor)
	{
		try {
			return cursor.getCount();
		} finally {
			cursor.close();
		}
	}

	@Test
	public void wifiLinkAuthenticatesAndSyncsTheNewMessagesThreadByThread() throws Exception
	{
		phoneSms("5550001", "synced before", 1000, 1);
		// The first message is stored before the checkpoint is set to 1. Only the three later
		// messages, in two threads, are expected to reach the tablet.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("lastSync", 1).commit();
		phoneSms("5551234", "hi", 2000, 1);
		phoneSms("5551234", "hello back", 3000, 2);
		phoneSms("5559999", "hey", 4000, 1);

		link();
		final MessageDatabase db = MessageDatabase.getInstance();
		// Two conversations, not three: the message stored before the checkpoint stays on the
		// phone.
		await("the sync", () -> count(db.getConversations()) == 2);
		// Waits for 31 and only then requires 30, since both must have reached the screen handler
		// by the sync's end.
		await("the sync's end on the screen", () -> screen.contains(31));
		assertTrue(screen.contains(30));
		// after the sync the tablet asks for the phone's battery, and shows it in its status
		await("the phone's battery", () -> {
			Notification status = shadowOf(tab).getLastForegroundNotification();
			// String.valueOf turns a missing text into "null" instead of throwing, so the
			// condition simply stays false.
			return status != null && String.valueOf(status.extras.getCharSequence(Notification.EXTRA_TEXT)).contains("80%");
		});
		// Newest thread first: 5559999's message at 4000 comes before 5551234's at 3000, and that
		// second thread holds both its received and its sent message.
		Cursor threads = db.getConversations();
		threads.moveToFirst();
		assertEquals("5559999", threads.getString(1));
		threads.moveToNext();
		assertEquals("5551234", threads.getString(1));
		assertEquals(2, count(db.getThreadMessages(threads.getLong(0), false)));
		threads.close();
	}

	/** The phone's thread names: the sync's second lookup finds the link lost at both ends. */
	public static class LinkLostAtTheSecondThread extends SmsProvider
	{
		/**
		 * Static and volatile because Robolectric creates the provider instance itself and the
		 * phone's send thread reads these fields, while the test thread writes them.
		 */
		static volatile ServicePhone phone;
		static volatile BaseConnection tabletLink;
		static volatile int asked;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			Thread caller = Thread.currentThread();
			// Counts only queries made on this test's phone's send thread, so other threads and
			// earlier services don't advance asked. On the second such query, both ends of the
			// link are stopped, the tablet's first.
			if (caller instanceof ServicePhoneSendThread && ((ServicePhoneSendThread) caller).phone == phone && ++asked == 2) {
				tabletLink.stop();
				phone.wifiConnection.stop();
			}
			// Returning null gives the caller no thread names.
			return null;
		}
	}

	@Test
	public void syncCutShortByALostLinkKeepsItsCheckpoint() throws Exception
	{
		phoneSms("5550001", "synced before", 1000, 1);
		PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("lastSync", 1).commit();
		phoneSms("5551234", "hi", 2000, 1);
		phoneSms("5559999", "hey", 3000, 1);
		phoneSms("5559999", "hey again", 4000, 1);
		// a long one, so the first thread goes out before the second is read
		phoneSms("5551234", new String(new char[500]).replace('\0', 'x'), 5000, 1);
		Robolectric.setupContentProvider(LinkLostAtTheSecondThread.class, "mms-sms");
		// asked is static, so it carries over between tests unless reset here.
		LinkLostAtTheSecondThread.asked = 0;

		phone = start(ServicePhone.class, 10);
		LinkLostAtTheSecondThread.phone = phone;
		tab = start(ServiceTab.class, 10);
		LinkLostAtTheSecondThread.tabletLink = tab.wifiConnection;
		// Waits for the second lookup and also for the phone to stop connecting, so the checkpoint
		// is read only after the phone has handled the loss.
		await("the sync's lost link", () -> LinkLostAtTheSecondThread.asked >= 2 && !phone.connecting);
		// the second thread's messages, older than the first thread's last, are sent next time
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getLong("lastSync", 0));
	}

	/**
	 * Returns -1 for an empty thread, otherwise the type column (index 3) of the cursor's current
	 * row. The tests expect 6 while a message is being sent, 1 once sent and 4 once failed.
	 */
	private int typeOf(long threadId)
	{
		Cursor messages = MessageDatabase.getInstance().getThreadMessages(threadId, true);
		try {
			return messages.getCount() == 0 ? -1 : messages.getInt(3);
		} finally {
			messages.close();
		}
	}

	private long thread(String number)
	{
		return Conversation.lookup(app, RecipientList.fromNumbers(new String[] { number }), true).getThreadId();
	}

	private Intent command(int command)
	{
		return new Intent().putExtra("onStartCmd", command);
	}

	@Test
	public void tabletSmsGoesOutThroughThePhonesRadioAndComesBackSent() throws Exception
	{
		link();
		final long thread = thread("5551234");
		// Command 8 carries the recipients as a String array, the text and the tablet's thread id.
		// startId 2 follows the 1 used when the service was started.
		tab.onStartCommand(command(8).putExtra("number", new String[] { "5551234" }).putExtra("message", "hello")
				.putExtra("threadId", thread), 0, 2);
		await("the sending message", () -> typeOf(thread) == 6);

		// The phone sends through the default SmsManager, whose shadow records even a one-part
		// text as a multipart send.
		final ShadowSmsManager radio = shadowOf(SmsManager.getDefault());
		await("the phone's send", () -> radio.getLastSentMultipartTextMessageParams() != null);
		assertEquals("5551234", radio.getLastSentMultipartTextMessageParams().getDestinationAddress());
		assertEquals("hello", radio.getLastSentMultipartTextMessageParams().getParts().get(0));

		// the radio reports the message sent
		radio.getLastSentMultipartTextMessageParams().getSentIntents().get(0).send(app, Activity.RESULT_OK, null);
		await("the tablet's sent mark", () -> typeOf(thread) == 1);
	}

	@Test
	public void smsSentWhileNotLinkedIsStoredAsFailed() throws Exception
	{
		// Started with command 3 instead of 10, so no link is made and the send has nowhere to go.
		tab = start(ServiceTab.class, 3);
		final long thread = thread("5551234");
		tab.onStartCommand(command(8).putExtra("number", new String[] { "5551234" }).putExtra("message", "hello")
				.putExtra("threadId", thread), 0, 2);
		await("the failed message", () -> typeOf(thread) == 4);
	}

	@Test
	public void smsThePhoneReceivesReachesTheTabletWithANotification() throws Exception
	{
		// the phone's own messaging app stores incoming messages, and the service reads them there
		link();
		// The flag only reaches the running service once Preferences.init rereads the settings, so
		// both steps come before the message is inserted.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("incomingFix", true).commit();
		Preferences.init(app); // as the settings screen does when it closes
		phoneSms("5557777", "are you there?", 5000, 1);

		final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification id 1 is the incoming-message notification expected here.
		await("the notification", () -> shadowOf(notifications).getNotification(1) != null);
		Cursor threads = MessageDatabase.getInstance().getConversations();
		threads.moveToFirst();
		// Columns 1 and 2 of the conversation row hold the number and the text of the message just
		// received.
		assertEquals("5557777 are you there?", threads.getString(1) + " " + threads.getString(2));
		threads.close();
	}

	@Test
	public void callStatesReachTheTabletAndItsDialingReachesThePhone() throws Exception
	{
		link();
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// The shadow reports the state change with the number to the app's listeners; the tablet
		// is then expected to show notification id 3.
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "5551234");
		final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		await("the ringing notification", () -> shadowOf(notifications).getNotification(3) != null);

		// the tablet's answer, silence and end buttons (commands 13, 11, 12) reach the phone's telephony
		tab.onStartCommand(command(13), 0, 2);
		tab.onStartCommand(command(11), 0, 3);
		tab.onStartCommand(command(12), 0, 4);
		await("the call requests", () -> calls.getRequests().size() == 3);
		// each command goes out on its own write, so they may arrive in any order
		List<String> requests = calls.getRequests();
		// Sorted, so arrival order doesn't matter; alphabetical order gives answer, end, silence.
		Collections.sort(requests);
		assertEquals("[answer, end, silence]", requests.toString());

		// Command 14 takes a single number as a String, not an array; the phone is expected to
		// dial it with ACTION_CALL and a tel: URI.
		tab.onStartCommand(command(14).putExtra("number", "5550000"), 0, 2);
		await("the phone's call", () -> {
			// peek leaves the intent queued, so getNextStartedActivity below still finds it.
			Intent call = shadowOf(app).peekNextStartedActivity();
			return call != null && Intent.ACTION_CALL.equals(call.getAction());
		});
		assertEquals("tel:5550000", shadowOf(app).getNextStartedActivity().getDataString());
	}

	@Test
	public void callAnsweredOnThePhoneShowsOnTheTabletAndIsLoggedWhenItEnds() throws Exception
	{
		link();
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "5551234");
		await("the ringing notification", () -> shadowOf(notifications).getNotification(3) != null);
		// Off-hook after ringing means the call was answered on the phone, which should open
		// CallActivity on the tablet; going idle then logs exactly one call for the number.
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "5551234");
		await("the tablet's call screen", () -> {
			Intent screen = shadowOf(app).peekNextStartedActivity();
			return screen != null && CallActivity.class.getName().equals(screen.getComponent().getClassName());
		});
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, "5551234");
		await("the tablet's call log", () -> count(MessageDatabase.getInstance().getCallsForNumber("5551234")) == 1);
	}

	@Test
	public void readingAThreadOnTheTabletMarksItReadOnThePhone() throws Exception
	{
		phoneSms("5551234", "unread", 1000, 1);
		link();
		// Command 17 carries the read-mark XML for the number. The phone should set read to 1 on
		// its stored message, checked on the first row.
		tab.onStartCommand(command(17).putExtra("message", SyncXmlCodec.readXml("5551234")), 0, 2);
		await("the read mark", () -> {
			Cursor c = app.getContentResolver().query(sms, new String[] { "read" }, null, null, null);
			try {
				return c.moveToFirst() && c.getInt(0) == 1;
			} finally {
				c.close();
			}
		});
	}

	/** The phone's carrier settings: an MMS profile without an MMSC, then one with it. */
	public static class Carriers extends SmsProvider
	{
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Rows follow the caller's projection, with only the first two columns filled. The
			// first profile has no MMSC, so the expected location URL is the second row's.
			MatrixCursor rows = new MatrixCursor(projection);
			rows.addRow(new Object[] { "mms", null, null, null });
			rows.addRow(new Object[] { "default,mms", "http://mmsc.example/", null, null });
			return rows;
		}
	}

	@Test
	public void tabletMmsIsStoredAndSentByThePhone() throws Exception
	{
		// the phone's MMS store, whose messages take their thread from the messaging threads
		Robolectric.setupContentProvider(MmsProvider.class, "mms");
		Robolectric.setupContentProvider(SmsProvider.class, "mms-sms");
		Robolectric.setupContentProvider(Carriers.class, "telephony");
		link();
		// a picture sent from the conversation, stored as the screen stores it
		long thread = thread("5551234");
		MessageDatabase db = MessageDatabase.getInstance();
		// Stored with type 6, as a message being sent, together with its attachment.
		long picture = db.insertMessage(thread, null, "5551234", "look", 3000, 6, 1, false, "image/png");
		byte[] pixels = "PNGDATA-1234".getBytes();
		db.saveAttachment(picture, pixels, "image/png");
		// Command 21 carries the tablet's message id, not the message itself.
		tab.onStartCommand(command(21).putExtra("message", picture), 0, 2);

		final ShadowSmsManager radio = shadowOf(SmsManager.getDefault());
		await("the phone's MMS", () -> radio.getLastSentMultimediaMessageParams() != null);
		byte[] pdu = readAll(app.getContentResolver().openInputStream(radio.getLastSentMultimediaMessageParams().getContentUri()));
		// ISO-8859-1 maps every byte to one char, so the text and attachment bytes can be searched
		// for inside the binary PDU.
		String sent = new String(pdu, "ISO-8859-1");
		assertTrue(sent.contains("5551234"));
		assertTrue(sent.contains("look"));
		assertTrue(sent.contains("PNGDATA-1234"));
		assertEquals("http://mmsc.example/", radio.getLastSentMultimediaMessageParams().getLocationUrl());

		radio.getLastSentMultimediaMessageParams().getSentIntent().send(app, Activity.RESULT_OK, null);
		final long id = picture;
		await("the tablet's sent mark", () -> {
			Cursor c = db.getMessage(id);
			try {
				return c.getInt(c.getColumnIndex("type")) == 1;
			} finally {
				c.close();
			}
		});
	}

	/** An MMS store that takes nothing, as a full one. */
	public static class FullMmsStore extends MmsProvider
	{
		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// A null Uri from insert reports that no row was stored; the send should then fail and
			// the tablet mark the message with type 4.
			return null;
		}
	}

	@Test
	public void tabletMmsThatThePhoneCannotStoreFails() throws Exception
	{
		Robolectric.setupContentProvider(FullMmsStore.class, "mms");
		Robolectric.setupContentProvider(SmsProvider.class, "mms-sms");
		link();
		final long thread = thread("5551234");
		MessageDatabase db = MessageDatabase.getInstance();
		long picture = db.insertMessage(thread, null, "5551234", "look", 3000, 6, 1, false, "image/png");
		db.saveAttachment(picture, "PNGDATA".getBytes(), "image/png");
		tab.onStartCommand(command(21).putExtra("message", picture), 0, 2);
		await("the tablet's failed mark", () -> typeOf(thread) == 4);
	}

	private static byte[] readAll(InputStream in) throws IOException
	{
		try {
			return in.readAllBytes();
		} finally {
			in.close();
		}
	}

	/** Reads what the tablet writes on the link until the text shows. */
	private static void awaitWritten(Socket link, String text) throws IOException
	{
		// Reads one byte at a time and treats it as a char, which suffices for ASCII markers such
		// as "<ver". If the stream ends first, the test fails and shows what was read.
		StringBuilder written = new StringBuilder();
		while (written.indexOf(text) < 0) {
			int c = link.getInputStream().read();
			if (c < 0) {
				throw new AssertionError("link closed before " + text + " in " + written);
			}
			written.append((char) c);
		}
	}

	@Test
	public void tabletWithoutASavedAddressFindsThePhoneByDiscovery() throws Exception
	{
		// a network whose broadcast address is this machine, and no phone address saved for it
		app.getSharedPreferences("wifi_config", Context.MODE_PRIVATE).edit().clear().commit();
		DhcpInfo network = new DhcpInfo();
		// DhcpInfo keeps addresses with the first octet in the lowest byte. With an all-ones
		// netmask the broadcast address, ip | ~mask, is the address itself, so the tablet's
		// broadcast reaches loopback.
		network.ipAddress = 0x0100007f; // 127.0.0.1
		network.netmask = 0xffffffff;
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(network);
		ServerSocket phonePort = new ServerSocket(port);
		phonePort.setSoTimeout(10000);
		tab = start(ServiceTab.class, 10);

		// the phone answers the tablet's broadcast (here without waiting for it, as both need the port)
		String found = "<TT cmd=\"found\" c=\"7\" s=\"" + BaseConnection.md5Hex("7", BaseConnection.hashSalt) + "\"/>";
		DatagramSocket phoneDiscovery = new DatagramSocket();
		Socket link = null;
		// Up to 100 rounds. Each round resends the answer, because the tablet may not have been
		// listening for the earlier packets, and then waits 100 ms for the tablet's connection.
		// This shorter timeout replaces the 10 s set above.
		for (int i = 0; i < 100 && link == null; i++) {
			phoneDiscovery.send(new DatagramPacket(found.getBytes(), found.length(), InetAddress.getLoopbackAddress(), port));
			phonePort.setSoTimeout(100);
			try {
				link = phonePort.accept();
			} catch (SocketTimeoutException notYet) {
				// the tablet is still listening for the answer
			}
		}
		phoneDiscovery.close();
		assertTrue(link != null);
		awaitWritten(link, "<ver");
		await("the tablet's link", () -> tab.getState() == 3);
		// The discovered address is saved under network id 1, replacing the entry cleared at the
		// start.
		assertEquals("127.0.0.1", ConnectionManager2.getConfigValue(app, 1));
		link.close();
		phonePort.close();
	}

	@Test
	public void tabletRefusesAWrongPasswordWarnsOfAnotherVersionAndRetriesALostLink() throws Exception
	{
		// a phone on this machine that the test answers for
		ServerSocket phonePort = new ServerSocket(port);
		phonePort.setSoTimeout(10000);
		tab = start(ServiceTab.class, 10);
		Socket link = phonePort.accept();
		awaitWritten(link, "<ver");
		// Same version, but the hash is made with "guess" instead of the shared salt, so the
		// tablet should refuse the password.
		link.getOutputStream().write(SyncXmlCodec.verXml(AppVersion.getVersionCode(app), "42", BaseConnection.md5Hex("42", "guess"), true).getBytes());
		await("the password error", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("incorrect password"));
		// the tablet drops the link
		link.setSoTimeout(10000);
		// Drains the socket until the tablet closes its end.
		while (link.getInputStream().read() >= 0) {
			// the rest of its <ver>
		}

		// Command 10 again makes the tablet connect afresh to the same port.
		tab.onStartCommand(command(10), 0, 2);
		link = phonePort.accept();
		awaitWritten(link, "<ver");
		// A version code one higher with the right hash is accepted: the tablet goes on to request
		// a sync but warns of the version difference.
		link.getOutputStream().write(SyncXmlCodec.verXml(AppVersion.getVersionCode(app) + 1, "42", BaseConnection.md5Hex("42", BaseConnection.hashSalt), true).getBytes());
		awaitWritten(link, "<reqSync");
		await("the version warning", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("different versions"));

		// Dropping the socket from the phone's side should make the tablet announce a reconnect,
		// and the accept below takes that retry.
		link.close();
		await("the lost link", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("Attempting to reconnect"));
		phonePort.accept().close();
		phonePort.close();
	}

	/**
	 * Volatile so the carrier threads see it turn false and stop.
	 */
	private volatile boolean airOpen = true;

	/**
	 * Carries what one end writes to the other end's input, as the air between two radios. The
	 * shadow's pipe takes each write's thread for its writer, and the app writes from short-lived
	 * threads, so a pipe whose last writer has ended is read again.
	 */
	private void carry(final InputStream from, final OutputStream to)
	{
		// Polls available() instead of blocking in read, so a pipe whose writer has ended is read
		// again on the next pass. Copies up to 1024 bytes per pass, sleeps 10 ms when idle, and
		// runs as a daemon so it never keeps the JVM alive.
		Thread air = new Thread() {
			@Override
			public void run() {
				byte[] buffer = new byte[1024];
				while (airOpen) {
					try {
						int n = from.available() > 0 ? from.read(buffer) : 0;
						if (n > 0) {
							to.write(buffer, 0, n);
							to.flush();
						} else {
							Thread.sleep(10);
						}
					} catch (Exception writerGone) {
						// the next write comes from another thread
					}
				}
			}
		};
		air.setDaemon(true);
		air.start();
	}

	@Test
	public void bluetoothLinkAuthenticatesAndSyncs() throws Exception
	{
		phoneSms("5550001", "synced before", 1000, 1);
		phoneSms("5551234", "over the air", 2000, 1);
		PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("lastSync", 1).putString("defaultcon", "1")
				.putString(app.getString(R.string.PREFS_ADDRESSBT), "00:11:22:33:44:55").commit();
		shadowOf(app).grantPermissions(android.Manifest.permission.BLUETOOTH_CONNECT);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		phone = start(ServicePhone.class, 10);
		tab = start(ServiceTab.class, 10);
		// Also waits for the phone's accept thread, because its server socket is read by
		// reflection next.
		await("both ends", () -> phone.btConnection != null && phone.btConnection.acceptThread != null && tab.getState() == 3);

		// the phone's radio takes the tablet's call on its listening socket
		Field listening = AcceptThread.class.getDeclaredField("serverSocket");
		listening.setAccessible(true);
		BluetoothDevice tablet = ShadowBluetoothDevice.newInstance("66:77:88:99:AA:BB");
		// deviceConnected makes the phone's listening socket accept a connection from the given
		// tablet device and returns the phone's end.
		BluetoothSocket phoneEnd = shadowOf((BluetoothServerSocket) listening.get(phone.btConnection.acceptThread)).deviceConnected(tablet);
		BluetoothSocket tabletEnd = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55")
				.createRfcommSocketToServiceRecord(BluetoothConnection.SPP_UUID);
		// Two carriers, one for each direction: tablet output into phone input and phone output
		// into tablet input.
		carry(shadowOf(tabletEnd).getOutputStreamSink(), shadowOf(phoneEnd).getInputStreamFeeder());
		carry(shadowOf(phoneEnd).getOutputStreamSink(), shadowOf(tabletEnd).getInputStreamFeeder());

		try {
			await("the phone's link", () -> phone.getState() == 3);
			final MessageDatabase db = MessageDatabase.getInstance();
			await("the sync", () -> count(db.getConversations()) == 1);
		} finally {
			// the radios go quiet
			airOpen = false;
			shadowOf(tabletEnd).getInputStreamFeeder().close();
			shadowOf(phoneEnd).getInputStreamFeeder().close();
		}
	}

	@Test
	public void swipingTheScreenAwayWhileLinkedRelaunchesTheApp() throws Exception
	{
		link();
		// Removing the tablet screen's task while linked is expected to start LaunchActivity,
		// which finishes as soon as it is set up.
		tab.onTaskRemoved(new Intent().setClassName(app, SMSActivityTab.class.getName()));
		Intent relaunch = shadowOf(app).getNextStartedActivity();
		assertEquals(LaunchActivity.class.getName(), relaunch.getComponent().getClassName());
		assertTrue(Robolectric.buildActivity(LaunchActivity.class, relaunch).setup().get().isFinishing());
	}
}
