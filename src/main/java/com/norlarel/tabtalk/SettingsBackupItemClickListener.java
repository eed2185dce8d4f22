/*
 * Preference click handler that calls Settings.openHelp and returns its result as the handled
 * flag.
 */
package com.norlarel.tabtalk;

import android.preference.Preference;

final class SettingsBackupItemClickListener implements Preference.OnPreferenceClickListener {
	final Settings settings;
	SettingsBackupItemClickListener(Settings s) {
		settings = s;
	}
			
	@Override
	public final boolean onPreferenceClick(Preference item) {
		// Opens the help, with the about entry.
		return Settings.openHelp(settings);
		
	}
}
