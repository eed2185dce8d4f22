/*
 * Checks a port preference from the Wi-Fi fragment with the hosting Settings activity's
 * validatePortPref, looked up on each change, and returns whether the value is accepted.
 */
package com.norlarel.tabtalk;

import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;

final class WifiFragmentPortChangeListener implements OnPreferenceChangeListener {
	final Settings.WifiFragment fragment;

	WifiFragmentPortChangeListener(Settings.WifiFragment f) {
		this.fragment = f;
	}

	@Override
	public final boolean onPreferenceChange(Preference preference,
			Object value) {
		Settings settings = (Settings) fragment.getActivity();
		return settings.validatePortPref(preference, value);
	}
}
