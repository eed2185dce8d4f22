package com.norlarel.tabtalk;

import android.preference.Preference;

final class SettingsNetworkTypeChangeListener implements Preference.OnPreferenceChangeListener {
	final Settings settings;
	SettingsNetworkTypeChangeListener(Settings settings) {
		this.settings = settings;
	}
	
	@Override
	public final boolean onPreferenceChange(Preference pref, Object newValue) {
		// Settings.onNetworkTypeChange decides whether the new network type is kept.
		return Settings.onNetworkTypeChange(settings, pref, newValue);
	}

}
