/*
 * Casts the new value to String and hands it to Settings.applyThemeChange, whose result decides
 * whether the change is kept.
 */
package com.norlarel.tabtalk;

import android.preference.Preference;

final class SettingsStringChangeListener implements Preference.OnPreferenceChangeListener {
	final Settings settings;
	SettingsStringChangeListener(Settings settings) {
		this.settings = settings;
	}

	@Override
	public final boolean onPreferenceChange(Preference pref, Object newValue) {
		return settings.applyThemeChange(pref, (String) newValue);
	}
}
