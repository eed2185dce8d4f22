package com.norlarel.tabtalk;

import android.preference.Preference;

final class SettingsServiceTypeChangeListener implements Preference.OnPreferenceChangeListener {
	final Settings settings;
	SettingsServiceTypeChangeListener(Settings settings) {
		this.settings = settings;
	}
	@Override
	public final boolean onPreferenceChange(Preference pref, Object newValue) {
		// The new service type is kept; Settings.onSharedPreferenceChanged acts on it.
		return true;
	}

}
