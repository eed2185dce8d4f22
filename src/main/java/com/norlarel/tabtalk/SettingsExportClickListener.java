package com.norlarel.tabtalk;

import android.preference.Preference;

final class SettingsExportClickListener implements Preference.OnPreferenceClickListener {
	final Settings settings;
	SettingsExportClickListener(Settings settings) {
		this.settings = settings;
	}

	@Override
	public final boolean onPreferenceClick(Preference item) {
		// Delegates to Settings.onExportClick, whose result marks the click as handled.
		return Settings.onExportClick(settings);
	}

}
