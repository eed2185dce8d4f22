/*
 * Passes port preference changes to Settings.validatePortPref, whose boolean decides whether the
 * new value is kept.
 */
package com.norlarel.tabtalk;

import android.preference.Preference;

final class SettingsPreferenceChangeListener implements Preference.OnPreferenceChangeListener {
	final Settings settings;
	SettingsPreferenceChangeListener(Settings settings){
		this.settings = settings;
	}
	@Override
	public final boolean onPreferenceChange(Preference p, Object newValue) {
		return settings.validatePortPref(p, newValue);
	}
}
