/*
 * Hands a changed preference to Settings.onBluetoothDeviceChanged for the given Settings screen;
 * its boolean result decides whether the new value is stored.
 */
package com.norlarel.tabtalk;

import android.preference.Preference;

final class SettingsBluetoothChangeListener implements Preference.OnPreferenceChangeListener {
	final Settings settings;

	SettingsBluetoothChangeListener(Settings settings) {
		this.settings = settings;
	}

	@Override
	public final boolean onPreferenceChange(Preference preference, Object newValue) {
		return Settings.onBluetoothDeviceChanged(settings, preference, newValue);
	}
}
