/*
 * Routes a change of an address preference to Settings.onAddressChanged for the Settings screen
 * this listener was built with; a false result there leaves the old value in place.
 */
package com.norlarel.tabtalk;

import android.preference.Preference;

final class SettingsAddressChangeListener implements Preference.OnPreferenceChangeListener {
	final Settings settings;

	SettingsAddressChangeListener(Settings settings) {
		this.settings = settings;
	}

	@Override
	public final boolean onPreferenceChange(Preference preference, Object newValue) {
		return Settings.onAddressChanged(settings, preference, newValue);
	}
}
