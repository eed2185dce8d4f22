/*
 * On a scan mode change, records on the phone screen whether Bluetooth is discoverable and
 * refreshes its status.
 */
package com.norlarel.tabtalk;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Shows on the phone screen whether Bluetooth makes the phone discoverable.
 */
final class ScanModeReceiver extends BroadcastReceiver
{
	final SMSActivityPhone phone;

	ScanModeReceiver(SMSActivityPhone phone)
	{
		this.phone = phone;
	}

	@Override
	public final void onReceive(Context context, Intent intent)
	{
		int mode = intent.getIntExtra(BluetoothAdapter.EXTRA_SCAN_MODE, BluetoothAdapter.ERROR);
		// The flag is set before updateStatus so the refresh sees it. While discoverable, -2 is
		// passed; otherwise the stored connectionStatus comes back.
		phone.discoveryActive = mode == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE;
		phone.updateStatus(phone.discoveryActive ? -2 : phone.connectionStatus);
	}
}
