/*
 * Runs the tablet's Bluetooth wizard against a shadow adapter that is switched on and has one
 * paired phone. It walks the pages and picks the phone from the list. After the confirmation it
 * checks that the wizard reports success and stores the phone's address in the default
 * preferences.
 */
package com.norlarel.tabtalk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.Collections;

/** The tablet's Bluetooth setup wizard. */
public class BluetoothSetupTest extends AppTest
{
	@Test
	public void pickingThePairedPhoneSavesIt()
	{
		// The device type is stored as "1" before the wizard is built, the same type the tablet
		// tests use.
		startAs("1");
		BluetoothDevice phone = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(phone).setName("My phone");
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		// The paired set holds exactly this one device, which is why the list must show a single
		// entry.
		shadowOf(adapter).setBondedDevices(Collections.singleton(phone));

		BluetoothActivity wizard = Robolectric.buildActivity(BluetoothActivity.class).setup().get();
		// the two pages of explanation, then the search
		wizard.findViewById(R.id.button_scan).performClick();
		wizard.findViewById(R.id.button_scan).performClick();
		// Idling lets work posted by the search reach the list before its count is read.
		shadowOf(Looper.getMainLooper()).idle();
		ListView devices = (ListView) wizard.findViewById(android.R.id.list);
		assertEquals(1, devices.getAdapter().getCount());

		shadowOf(devices).performItemClick(0);
		// Picking the row opens a dialog, and only its positive button goes on to save the choice.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Activity.RESULT_OK, shadowOf(wizard).getResultCode());
		// The address is looked up under the key from the string resource, the same key the wizard
		// writes.
		assertEquals("00:11:22:33:44:55", PreferenceManager.getDefaultSharedPreferences(app)
				.getString(app.getString(R.string.PREFS_ADDRESSBT), null));
	}
}
