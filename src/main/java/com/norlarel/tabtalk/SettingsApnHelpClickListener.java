/*
 * On a click of the preference, calls Settings.openMmsHelp and returns its result, which tells the
 * framework whether the click was handled.
 */
package com.norlarel.tabtalk;

import android.preference.Preference;

final class SettingsApnHelpClickListener implements Preference.OnPreferenceClickListener {
	final Settings settings;

	SettingsApnHelpClickListener(Settings settings) {
		this.settings = settings;
	}

	@Override
	public final boolean onPreferenceClick(Preference item) {
		return Settings.openMmsHelp(settings);
	}
}
