/*
 * Forwards changes of this preference to Settings.onCallBetaChanged, whose return value decides
 * whether the new value is stored.
 */
package com.norlarel.tabtalk;

import android.preference.Preference;

final class SettingsCustomPrefChangeListener implements Preference.OnPreferenceChangeListener {
	final Settings settings;
	SettingsCustomPrefChangeListener(Settings settings) {
		this.settings = settings;
	}

	@Override
	public final boolean onPreferenceChange(Preference pref, Object newValue) {
		return Settings.onCallBetaChanged(settings, pref, newValue);
	}

}
