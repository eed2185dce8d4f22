package com.norlarel.tabtalk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Routes Bluetooth discovery and adapter broadcasts to the owning activity's device list, progress
 * indicator and search button.
 */
final class BluetoothActivityReceiver extends BroadcastReceiver {
	final BluetoothActivity activity;

	BluetoothActivityReceiver(BluetoothActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// When discovery finds a device
		if (BluetoothDevice.ACTION_FOUND.equals(action)) {
			// Get the BluetoothDevice object from the Intent
			BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			// Skip devices that are already paired
			if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
				// Each list entry is the device name, a newline, then its address.
				String deviceInfo = device.getName() + "\n" + device.getAddress();
				// The device list may not exist yet, so every use of it is null-checked.
				if (activity.scanFragment != null) {
					activity.scanFragment.addDevice(deviceInfo);
				}
			}
			// When discovery is finished, update the search button
		} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
			activity.setProgressBarIndeterminateVisibility(false);
			activity.discovering = false;
			// The search label comes back only on the scan page (2); otherwise the button shows the
			// next label.
			if (activity.pager.getCurrentItem() == 2) {
				activity.scanButton.setText(R.string.search_for_phone);
				if (activity.scanFragment != null) {
					activity.scanFragment.showScanResultStatus();
				}
			} else {
				activity.scanButton.setText(R.string.next);
			}
		} else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
			activity.setProgressBarIndeterminateVisibility(true);
			activity.discovering = true;
			// The button becomes a cancel control only when the list exists and the scan page (2)
			// shows.
			if (activity.scanFragment != null && activity.pager.getCurrentItem() == 2) {
				activity.scanButton.setText("Cancel search");
				activity.scanFragment.showSearching();
			}
		} else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
			int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
			// Discovery restarts and devices refresh only once the radio reports STATE_ON on the
			// scan page (2).
			if (state == BluetoothAdapter.STATE_ON && activity.pager.getCurrentItem() == 2) {
				activity.startScan();
				activity.refreshBondedDevices();
			}
		}
	}
}
