/*
 * Drives SMSActivityPhone with the device stored as a phone and a fixed ANDROID_ID. The screen's
 * licence check runs on its own threads and here answers Unlicensed. Tests therefore either wait
 * for its AlertDialog or bypass it with SMSActivityPhone.tryConnect. Service starts are read from
 * the application shadow's queue, and tests first drain the screen's own starts so the next one
 * seen is the one their action caused. Dialogs are opened by showDialog ids and driven through
 * ShadowAlertDialog.
 */
package com.norlarel.tabtalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings.Secure;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.norlarel.tabtalk.util.MessageDatabase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** SMSActivityPhone as MainActivity opens it in phone mode. */
public class PhoneScreenTest extends AppTest
{
	@Before
	public void phoneType()
	{
		// Type "2" is the phone; it is stored before any screen is built.
		startAs("2");
		// the device's id, which a device always has
		Secure.putString(app.getContentResolver(), Secure.ANDROID_ID, "9774d56d682e549c");
	}

	private SMSActivityPhone openScreen()
	{
		return Robolectric.buildActivity(SMSActivityPhone.class).setup().get();
	}

	/** Lets the registration threads answer and the screen handle the answer. */
	private void awaitLicenceAnswer() throws Exception
	{
		// The first alert dialog to appear is the licence answer, since the screen shows no other
		// on its own.
		await("the licence answer", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
	}

	@Test
	public void screenShowsBothPagesAndTheLicenceRefusalClosesIt() throws Exception
	{
		SMSActivityPhone phone = openScreen();
		ViewPager pager = (ViewPager) phone.findViewById(R.id.pager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals("Status", pager.getAdapter().getPageTitle(0).toString());
		assertEquals("Log", pager.getAdapter().getPageTitle(1).toString());

		awaitLicenceAnswer();
		AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(refusal).getMessage().toString().startsWith("License Error: Unlicensed"));
		// A refused licence starts no service, so the status shows the disabled text.
		assertNull(shadowOf(app).getNextStartedService());
		// nothing bound, nothing connected
		assertEquals(app.getString(R.string.status_disabled_phone), phone.statusText.getText().toString());

		// The refusal's negative button closes the screen once the main looper has run.
		refusal.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(phone.isFinishing());
	}

	@Test
	public void behindTheCheckThePhoneServiceStartsAndBinds()
	{
		// The service is created first so the screen's bind has a service to connect to.
		runService(ServicePhone.class);
		SMSActivityPhone phone = openScreen();

		// what the licensed answer does
		SMSActivityPhone.tryConnect(phone);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ServicePhone.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertTrue(phone.serviceBound);
	}

	@Test
	public void statusPageMuteReachesThePhoneService()
	{
		SMSActivityPhone phone = openScreen();
		// Each call removes one queued start; the loop ends with the queue empty.
		while (shadowOf(app).getNextStartedService() != null) {
			// the screen's own starts
		}
		// Muting sends command 7 to the phone service and stores the mute preference.
		phone.findViewById(R.id.toggle_mute_parent).performClick();
		Intent mute = shadowOf(app).getNextStartedService();
		assertEquals(7, mute.getIntExtra("onStartCmd", 0));
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(app.getString(R.string.PREFS_MUTE), false));
	}

	@Test
	public void statusPageSwitchesTheTransport()
	{
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("defaultcon", "2").commit();
		SMSActivityPhone phone = openScreen();
		while (shadowOf(app).getNextStartedService() != null) {
			// the screen's own starts
		}
		String before = PreferenceManager.getDefaultSharedPreferences(app).getString("defaultcon", null);
		// on Wi-Fi, hotspot compatibility hides the phone's address
		phone.findViewById(R.id.toggle_hotspot_parent).performClick();
		assertEquals(View.GONE, phone.findViewById(R.id.phone_address).getVisibility());
		phone.findViewById(R.id.phone_con_switch).performClick();
		assertEquals(2, shadowOf(app).getNextStartedService().getIntExtra("onStartCmd", 0));
		assertTrue(!PreferenceManager.getDefaultSharedPreferences(app).getString("defaultcon", "").equals(before));
		// on Bluetooth the row shows the phone's Bluetooth name
		assertEquals(View.VISIBLE, phone.findViewById(R.id.phone_address).getVisibility());
	}

	@Test
	public void unboundStatusMenuConnectsInsteadOfStopping()
	{
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("defaultcon", "2").commit();
		SMSActivityPhone phone = openScreen();
		while (shadowOf(app).getNextStartedService() != null) {
			// the screen's own starts
		}
		// Dialog 1 is the status menu. With no service bound, its first item is Connect rather
		// than a stop.
		phone.showDialog(1);
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.connect), menu.getListView().getItemAtPosition(0));
		shadowOf(menu).clickOnItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		// no stop command: with no saved phone address, the Wi-Fi setup shows
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals(app.getString(R.string.wifi_first_setup), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void logPageDeletesAnEntryAfterConfirming() throws Exception
	{
		MessageDatabase log = MessageDatabase.getInstance();
		long kept = log.addSms("5550100", "relayed one", 1000, 1, 0);
		long deleted = log.addSms("5550100", "relayed two", 2000, 1, 0);
		SMSActivityPhone phone = openScreen();
		// Dialog ids from 100 up confirm deleting the log entry 100 below them: entry 2 gives
		// dialog 102. Only that entry goes; the other stays.
		phone.showDialog((int) (100 + deleted));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Cursor left = log.getMessage(kept);
		assertEquals(1, left.getCount());
		assertEquals(0, log.getMessage(deleted).getCount());
	}

	@Test
	public void firstRunLicenceRefusalClosesTheScreenForAbout() throws Exception
	{
		// On a first run, the refusal opens About with lvl false and closes the screen, instead of
		// showing the dialog.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("firstTime", true).commit();
		SMSActivityPhone phone = openScreen();
		await("the About screen", () -> shadowOf(phone).peekNextStartedActivity() != null);
		Intent about = shadowOf(phone).getNextStartedActivity();
		assertEquals(About.class.getName(), about.getComponent().getClassName());
		assertEquals(false, about.getBooleanExtra("lvl", true));
		assertTrue(phone.isFinishing());
	}

	@Test
	public void licenceDialogSupportWritesAMailAboutTheError() throws Exception
	{
		SMSActivityPhone phone = openScreen();
		awaitLicenceAnswer();
		// The licence dialog's positive button starts an activity whose EXTRA_INTENT holds a send
		// intent with the error in its subject, and the screen closes.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent mail = shadowOf(phone).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("License Error: Unlicensed"));
		assertTrue(phone.isFinishing());
	}
}
