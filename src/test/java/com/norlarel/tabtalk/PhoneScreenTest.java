package com.norlarel.tabtalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.provider.Settings.Secure;
import android.support.v4.view.ViewPager;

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
		startAs("2");
		// the device's id, which a device always has
		Secure.putString(app.getContentResolver(), Secure.ANDROID_ID, "9774d56d682e549c");
	}

	private SMSActivityPhone openScreen()
	{
		return Robolectric.buildActivity(SMSActivityPhone.class).setup().get();
	}

	/** Lets the registration threads answer and the screen handle the answer. */
	private void awaitLicenceAnswer() throws InterruptedException
	{
		for (int i = 0; i < 40 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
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
		assertNull(shadowOf(app).getNextStartedService());

		refusal.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(phone.isFinishing());
	}

	@Test
	public void behindTheCheckThePhoneServiceStartsAndBinds()
	{
		runService(ServicePhone.class);
		SMSActivityPhone phone = openScreen();

		// what the licensed answer does
		SMSActivityPhone.tryConnect(phone);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ServicePhone.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertTrue(phone.serviceBound);
	}
}
