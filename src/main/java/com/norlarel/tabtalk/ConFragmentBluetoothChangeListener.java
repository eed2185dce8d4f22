/*
 * Hands a Bluetooth device preference change to Settings.onBluetoothDeviceChanged with the
 * fragment's activity, whose boolean answer decides whether the preference keeps the new value.
 */
package com.norlarel.tabtalk;

import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;

final class ConFragmentBluetoothChangeListener implements OnPreferenceChangeListener {
	final Settings.ConFragment fragment;

	ConFragmentBluetoothChangeListener(Settings.ConFragment f) {
		this.fragment = f;
	}

	@Override
	public final boolean onPreferenceChange(Preference preference,
			Object value) {
		Settings settings = (Settings) fragment.getActivity();
		return Settings.onBluetoothDeviceChanged(settings, preference, value);
	}
}
