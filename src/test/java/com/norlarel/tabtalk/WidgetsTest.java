/*
 * Robolectric tests drive the app from outside its screens: a connect widget and an inbox widget
 * built through ShadowAppWidgetManager, a shared text, launcher shortcuts, a DashClock extension
 * and a contact shortcut. Each test except the first calls startAs before acting. Each test then
 * checks which activity or service the entry point started and with which extras, or what a
 * widget's view shows. Started intents are read from the shadows' queues, which hand out each
 * entry once, so each read takes the next start in order.
 */
package com.norlarel.tabtalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norlarel.tabtalk.util.Conversation;
import com.norlarel.tabtalk.util.MessageDatabase;
import com.norlarel.tabtalk.util.RecipientList;
import com.google.android.apps.dashclock.api.DashClockExtension;
import com.google.android.apps.dashclock.api.ExtensionData;
import com.google.android.apps.dashclock.api.internal.IExtensionHost;
import com.norlarel.tabtalk.widget.ContactShortcutActivity;
import com.norlarel.tabtalk.widget.DashClockSmsService;
import com.norlarel.tabtalk.widget.InboxWidgetProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.lang.reflect.Method;

/** What the launcher, the system and other apps reach from outside the screens. */
public class WidgetsTest extends AppTest
{
	/**
	 * Idles the main looper before reading, so that work posted by a click or a broadcast has run
	 * and its service start is queued; without the idle the queue can still be empty and the read
	 * gives null.
	 */
	private Intent nextServiceStart()
	{
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedService();
	}

	@Test
	public void connectWidgetConnectsOnceTheAppHasAType()
	{
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		int id = widgets.createWidget(WidgetConnect.class, R.layout.widget_connect);
		ImageView button = (ImageView) widgets.getViewFor(id).findViewById(R.id.widget_connect_btn);
		// Before any connection the button shows the disconnected drawable; getCreatedFromResId
		// tells which resource the drawable was loaded from.
		assertEquals(R.drawable.disconnected_wifi, shadowOf(button.getDrawable()).getCreatedFromResId());

		// Sent before startAs, the connect action only raises a toast, so the later service check
		// proves that startAs is what enables connecting.
		app.sendBroadcast(new Intent("com.tabtalk.intent.action.ACTION_WIDGET_CONNECT").setPackage(app.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Please launch Tablet Talk first", ShadowToast.getTextOfLatestToast());

		startAs("1");
		// The view is fetched again from the manager rather than reused, so the click goes to the
		// widget's current view.
		widgets.getViewFor(id).findViewById(R.id.widget_connect_btn).performClick();
		Intent connect = nextServiceStart();
		assertEquals(ServiceTab.class.getName(), connect.getComponent().getClassName());
		assertEquals(10, connect.getIntExtra("onStartCmd", 0));
	}

	@Test
	public void inboxWidgetShowsTheLatestThread()
	{
		startAs("1");
		// The thread id for the number, under which insertMessage files the message that the
		// widget should then show.
		long thread = Conversation.lookup(app, RecipientList.fromNumbers(new String[] {"5550100"}), true).getThreadId();
		MessageDatabase.getInstance().insertMessage(thread, "5550100", "see you at 6", 1000, 1, 0);
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		int id = widgets.createWidget(InboxWidgetProvider.class, R.layout.widget_inbox);
		String row = ((TextView) widgets.getViewFor(id).findViewById(R.id.widget_inbox_1)).getText().toString();
		// Only the row's ending is checked, since text can come before the body; the row itself is
		// the failure message.
		assertTrue(row, row.endsWith("see you at 6"));
	}

	@Test
	public void sharedTextOpensTheTabletScreenWithIt()
	{
		startAs("1");
		Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "look at this");
		// Checks that the manifest's filter routes a plain-text send to ShareActivity before the
		// activity is built directly with the same intent.
		assertEquals(ShareActivity.class.getName(), app.getPackageManager().resolveActivity(share, 0).activityInfo.name);
		ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(SMSActivityTab.class.getName(), opened.getComponent().getClassName());
		assertEquals("look at this", opened.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void wifiShortcutStartsTheServiceOverWifi()
	{
		startAs("1");
		ShortcutActivity picker = Robolectric.buildActivity(ShortcutActivity.class, new Intent(Intent.ACTION_CREATE_SHORTCUT))
				.setup().get();
		ListView choices = picker.getListView();
		// "Start Wifi Mode"
		shadowOf(choices).performItemClick(1);
		// The picker's result carries the launch intent under EXTRA_SHORTCUT_INTENT; building
		// ShortcutActivity with it below stands for a tap on the placed shortcut.
		Intent shortcut = shadowOf(picker).getResultIntent().getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);

		Robolectric.buildActivity(ShortcutActivity.class, shortcut).setup();
		Intent start = nextServiceStart();
		assertEquals(10, start.getIntExtra("onStartCmd", 0));
		assertEquals(2, start.getIntExtra("conType", 0));
	}

	@Test
	public void dashClockShowsTheUnreadMessages() throws Exception
	{
		startAs("1");
		long thread = Conversation.lookup(app, RecipientList.fromNumbers(new String[] {"5550100"}), true).getThreadId();
		MessageDatabase.getInstance().insertMessage(thread, null, "5550100", "unread", 1000, 1, 0, true, null);
		// create only, with no start command, so the extension is built without anything asking it
		// to update yet.
		DashClockSmsService extension = Robolectric.buildService(DashClockSmsService.class).create().get();
		// DashClock, the host app, hands in its side of the connection and asks for an update
		final ExtensionData[] published = new ExtensionData[1];
		// The host normally sets mHost when it binds the extension; setting the private field by
		// reflection lets publishUpdate land in published[0].
		Field host = DashClockExtension.class.getDeclaredField("mHost");
		host.setAccessible(true);
		host.set(extension, new IExtensionHost.Stub() {
			public void publishUpdate(ExtensionData data) { published[0] = data; }
			public void addWatchContentUris(String[] uris) {}
			public void setUpdateWhenScreenOn(boolean on) {}
			public void removeAllWatchContentUris() {}
		});
		// onUpdateData is not public, so reflection calls it; its int argument is the update
		// reason.
		Method update = DashClockSmsService.class.getDeclaredMethod("onUpdateData", int.class);
		update.setAccessible(true);
		update.invoke(extension, 0);
		assertTrue(published[0].visible());
		// With the one unread message inserted above, the status is expected to read "1".
		assertEquals("1", published[0].status());
	}

	@Test
	public void contactShortcutOpensTheConversationWithThePickedContact()
	{
		startAs("1");
		// Registers a contacts provider for the com.android.contacts authority holding one phone
		// row with id 7, which the picked uri below names.
		Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts").addPhone(7, "Alice", "5550100");
		ActivityController<ContactShortcutActivity> picker = Robolectric.buildActivity(ContactShortcutActivity.class,
				new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup();
		Intent pick = shadowOf(picker.get()).getNextStartedActivityForResult().intent;
		// Answers the picker's pick request as a contacts app would, with the Phone uri of row 7.
		shadowOf(picker.get()).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "7")));

		Intent shortcut = shadowOf(picker.get()).getResultIntent();
		assertEquals("Alice", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent open = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		// Looked up after the shortcut is made, this is the thread id the conversation intent has
		// to carry.
		long thread = Conversation.lookup(app, RecipientList.fromNumbers(new String[] {"5550100"}), false).getThreadId();

		// each tap opens the conversation, also on the screen that the tap before started
		runService(ServiceTab.class);
		ActivityController<SMSActivityTab> screen = null;
		for (int tap = 0; tap < 2; tap++) {
			// Lets five seconds of delayed main-looper work run before each tap.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
			Robolectric.buildActivity(ContactShortcutActivity.class, open).setup();
			Intent tapped = shadowOf(app).getNextStartedActivity();
			// The first tap creates SMSActivityTab from the started intent; the second reaches the
			// same screen through newIntent, so both the creation path and the new-intent path
			// must open ConvoActivity.
			if (screen == null) {
				screen = Robolectric.buildActivity(SMSActivityTab.class, tapped).setup();
			} else {
				screen.newIntent(tapped);
			}
			Intent conversation = shadowOf(app).getNextStartedActivity();
			assertEquals(ConvoActivity.class.getName(), conversation.getComponent().getClassName());
			// The default of -1 makes a missing extra fail against the thread id.
			assertEquals(thread, conversation.getLongExtra("com.tabtalk.intent.extra.THREAD", -1));
		}
	}
}
