/*
 * Refreshes network-related preferences when Bluetooth turns on or off or the Wi-Fi network state
 * changes. Each branch first tries the fragment that holds those preferences, then the connection
 * fragment. Only when neither exists does it update the preferences found directly on the Settings
 * screen.
 */
package com.norlarel.tabtalk;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.preference.ListPreference;
import android.preference.Preference;

final class SettingsNetworkReceiver extends BroadcastReceiver {
	final Settings settings;
	SettingsNetworkReceiver(Settings settings) {
		this.settings = settings;
	}
	
	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if(BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)){
			int newState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
			// Transitional states such as turning on or turning off are ignored; only the settled
			// on and off states reload.
			if(newState == BluetoothAdapter.STATE_ON || newState == BluetoothAdapter.STATE_OFF){

				if (settings.basicFragment != null)
				{
					settings.basicFragment.refreshPreferences();
				}
				else if (settings.connFragment != null)
				{
					settings.connFragment.refreshPreferences();
				}
				else {
					final Preference addressBtPref = settings
							.findPreference(settings
									.getString(R.string.PREFS_ADDRESSBT));
					// Without a Bluetooth address preference on screen, nothing is reloaded.
					if (addressBtPref != null) {
						settings.loadBluetoothAddresses((ListPreference) addressBtPref);
					}
				}
			}
		} else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
			if (settings.wifiFragment != null) {
				settings.wifiFragment.refreshPreferences();
			}
			else if (settings.connFragment != null)
			{
				settings.connFragment.refreshPreferences();
			}
			else {
				final Preference portPref = settings
						.findPreference(settings.getString(R.string.PREFS_PORT));
				final Preference hostPref = settings
						.findPreference(settings
								.getString(R.string.PREFS_LASTADDRESSWIFI));
				// Both the host and port preferences must be on screen, or nothing is updated.
				if (hostPref != null && portPref != null) {
					// The type is stored as a string and defaults to 2 when missing. parseInt
					// throws NumberFormatException for a stored value that is not numeric.
					int networkType = Integer.parseInt(settings.prefs.getString(
							settings.getString(R.string.PREFS_TYPE),
							Integer.toString(2)));

					settings.updatePortAndNetworkPrefs(portPref,
							hostPref, networkType);
				}
			}
		}
	}

}
