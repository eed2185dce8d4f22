/*
 * Export preference click handler that builds a fresh SettingsBackupClickListener. Export
 * therefore shows the same confirm dialog and returns true.
 */
package com.norlarel.tabtalk;

import android.preference.Preference;

final class SettingsExportClickListener implements Preference.OnPreferenceClickListener {
	final Settings settings;
	SettingsExportClickListener(Settings settings) {
		this.settings = settings;
	}

	@Override
	public final boolean onPreferenceClick(Preference item) {
		// The export is the backup, which asks first.
		return new SettingsBackupClickListener(settings).onPreferenceClick(item);
	}

}
