package com.norlarel.tabtalk;

import android.preference.Preference;

final class SettingsBackupItemClickListener implements Preference.OnPreferenceClickListener {
	final Settings settings;
	SettingsBackupItemClickListener(Settings s) {
		settings = s;
	}
			
	@Override
	public final boolean onPreferenceClick(Preference item) {
		// Returns whatever Settings.onBackupItemClick reports as handled.
		return Settings.onBackupItemClick(settings);
		
	}
}
