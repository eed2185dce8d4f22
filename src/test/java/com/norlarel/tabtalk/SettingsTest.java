/*
 * Opens the settings, backup and help screens from the tablet and phone screens and checks what
 * their choices cause. The checks cover the started services and activities, a notification's
 * priority, the written backup file and the result codes. Preference changes are made by
 * committing to the default shared preferences, because the screens and services react to the
 * stored value. The test then inspects the intents Robolectric recorded and builds the next screen
 * from them.
 */
package com.norlarel.tabtalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.norlarel.tabtalk.util.Conversation;
import com.norlarel.tabtalk.util.MessageDatabase;
import com.norlarel.tabtalk.util.RecipientList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

/** Settings, backup and help, as the screens' menus open them. */
public class SettingsTest extends AppTest
{
	/**
	 * Clicks a menu item on screen and checks that the next activity it started is of the given
	 * type. It then builds that activity from the same intent, so the new screen sees the extras
	 * the old one put in.
	 */
	private <T extends android.app.Activity> T openFrom(android.app.Activity screen, int menuItem, Class<T> type)
	{
		shadowOf(screen).clickMenuItem(menuItem);
		Intent opened = shadowOf(screen).getNextStartedActivity();
		assertEquals(type.getName(), opened.getComponent().getClassName());
		return Robolectric.buildActivity(type, opened).setup().get();
	}

	@Test
	public void phoneSettingsCheckThePortAndTellTheService()
	{
		startAs("2");
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		Preference port = settings.findPreference(settings.getString(R.string.PREFS_PORT));
		// The port listener refuses an empty value, 70000 (above the highest TCP port, 65535) and
		// text that is not a number, and accepts 5000.
		assertFalse(port.getOnPreferenceChangeListener().onPreferenceChange(port, ""));
		assertFalse(port.getOnPreferenceChangeListener().onPreferenceChange(port, "70000"));
		assertFalse(port.getOnPreferenceChangeListener().onPreferenceChange(port, "port"));
		assertTrue(port.getOnPreferenceChangeListener().onPreferenceChange(port, "5000"));

		// Calling the listener directly stores nothing, but committing the port does start
		// ServicePhone, with 2 in onStartCmd.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(settings.getString(R.string.PREFS_PORT), "5000").commit();
		Intent command = shadowOf(app).getNextStartedService();
		assertEquals(ServicePhone.class.getName(), command.getComponent().getClassName());
		assertEquals(2, command.getIntExtra("onStartCmd", 0));

		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("type", "1").commit();
		// Changing type while Settings is open sets its result code to 4, the code the last test
		// hands back to the tablet screen.
		assertEquals(4, shadowOf(settings).getResultCode());
	}

	@Test
	public void hiddenStatusIconKeepsTheNotificationOutOfTheStatusBar()
	{
		startAs("1");
		ServiceController<ServiceTab> service = runService(ServiceTab.class);
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(settings.getString(R.string.PREFS_HIDEICON), true).commit();
		// The hide-icon commit started the service with an intent. Handing that intent to the
		// running ServiceTab leaves its notification 11 at minimum priority.
		service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(Notification.PRIORITY_MIN, shadowOf(notifications).getNotification(11).priority);
	}

	@Test
	public void backupWritesTheMessagesToAFile() throws Exception
	{
		startAs("1");
		// One stored message gives the backup something to write.
		long thread = Conversation.lookup(app, RecipientList.fromNumbers(new String[] {"5550100"}), true).getThreadId();
		MessageDatabase.getInstance().insertMessage(thread, "5550100", "keep this one", 1000, 1, 0);
		// the "Sync" page of the tablet's settings
		android.os.Bundle page = new android.os.Bundle();
		page.putString("resource", "prefs_sync");
		// EXTRA_SHOW_FRAGMENT with EXTRA_NO_HEADERS opens the fragment straight away, and the
		// resource argument picks the prefs_sync page, where the backup preference lives.
		Settings settings = Robolectric.buildActivity(Settings.class, new Intent()
				.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, Settings.BasePreferenceFragment.class.getName())
				.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT_ARGUMENTS, page)
				.putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true)).setup().get();
		Preference backup = ((PreferenceFragment) settings.getFragmentManager().getFragments().get(0)).findPreference("backup");
		backup.getOnPreferenceClickListener().onPreferenceClick(backup);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The backup starts only once the confirm dialog's positive button is clicked.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		// Polls until the first file in Downloads holds the closing smses tag, so the read below
		// sees the whole file and not a partial one.
		await("the backup file", () -> {
			File[] files = downloads.listFiles();
			return files != null && files.length > 0
					&& new String(Files.readAllBytes(files[0].toPath()), "UTF-8").contains("</smses>");
		});
		String written = new String(Files.readAllBytes(downloads.listFiles()[0].toPath()), "UTF-8");
		// Exactly one file, which holds the stored message body.
		assertEquals(1, downloads.list().length);
		assertTrue(written, written.contains("keep this one"));
	}

	@Test
	public void helpListOpensThePagesFromTheAssets() throws Exception
	{
		startAs("1");
		runService(ServiceTab.class);
		SMSActivityTab tab = Robolectric.buildActivity(SMSActivityTab.class).setup().get();
		Help help = openFrom(tab, R.id.options_help, Help.class);
		ListView pages = (ListView) help.findViewById(android.R.id.list);
		// The first entry of the help list starts a viewer on the FAQ page's asset URL.
		shadowOf(pages).performItemClick(0);
		Intent page = shadowOf(help).getNextStartedActivity();
		assertEquals("file:///android_asset/faq.html", page.getDataString());
		// Opening the asset throws if faq.html is not packaged, so this shows the URL names a real
		// file.
		app.getAssets().open("faq.html").close();
	}

	@Test
	public void typeChangedInTheTabletSettingsGoesBackToTheStart()
	{
		startAs("1");
		runService(ServiceTab.class);
		SMSActivityTab tab = Robolectric.buildActivity(SMSActivityTab.class).setup().get();
		shadowOf(tab).clickMenuItem(R.id.options_settings);
		Intent opened = shadowOf(tab).getNextStartedActivity();
		Settings settings = Robolectric.buildActivity(Settings.class, opened).setup().get();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("type", "2").commit();
		// Settings' result code, set by the type change, is handed back to the tablet screen,
		// which then starts MainActivity and finishes.
		shadowOf(tab).receiveResult(opened, shadowOf(settings).getResultCode(), null);

		assertEquals(MainActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
		assertTrue(tab.isFinishing());
	}
}
