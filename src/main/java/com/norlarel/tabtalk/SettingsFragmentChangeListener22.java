package com.norlarel.tabtalk;

import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;

final class SettingsFragmentChangeListener22 implements OnPreferenceChangeListener {
	final Settings.ConFragment fragment;

	SettingsFragmentChangeListener22(Settings.ConFragment f) {
		this.fragment = f;
	}

	@Override
	public final boolean onPreferenceChange(Preference preference,
			Object value) {
		Settings settings = (Settings) fragment.getActivity();
		return Settings.onAddressChanged(settings, preference, value);
	}
}
