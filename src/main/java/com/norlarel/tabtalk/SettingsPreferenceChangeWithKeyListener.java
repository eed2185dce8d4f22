/*
 * Sends list preference changes to Settings.showCustomValueDialog, along with the storage key and
 * latency flag fixed at construction. The returned boolean decides whether the change is kept.
 */
package com.norlarel.tabtalk;

import android.preference.Preference;

final class SettingsPreferenceChangeWithKeyListener implements
		Preference.OnPreferenceChangeListener {
	final Settings settings;
	SettingsPreferenceChangeWithKeyListener(Settings settings, String string, boolean b) {
		this.settings = settings;
		key = string;
		isLatency = b;
	}

	final private String key;
	final private boolean isLatency;

	@Override
	public final boolean onPreferenceChange(Preference preference, Object newValue) {
		return settings.showCustomValueDialog(preference, newValue, key,
				isLatency);
	}
}
