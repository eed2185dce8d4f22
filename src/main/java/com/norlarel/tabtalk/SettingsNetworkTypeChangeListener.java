package com.norlarel.tabtalk;

import android.preference.Preference;

final class SettingsNetworkTypeChangeListener implements Preference.OnPreferenceChangeListener {
	final Settings settings;
	SettingsNetworkTypeChangeListener(Settings settings) {
		this.settings = settings;
	}
	
	@Override
	public final boolean onPreferenceChange(Preference pref, Object newValue) {
		// The new network type is kept; Settings.onSharedPreferenceChanged acts on it.
		return true;
	}

}
