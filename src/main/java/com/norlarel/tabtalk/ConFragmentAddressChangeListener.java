/*
 * Hands an address preference change to Settings.onAddressChanged with the fragment's activity;
 * the boolean it returns decides whether the new value is saved.
 */
package com.norlarel.tabtalk;

import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;

final class ConFragmentAddressChangeListener implements OnPreferenceChangeListener {
	final Settings.ConFragment fragment;

	ConFragmentAddressChangeListener(Settings.ConFragment f) {
		this.fragment = f;
	}

	@Override
	public final boolean onPreferenceChange(Preference preference,
			Object value) {
		Settings settings = (Settings) fragment.getActivity();
		return Settings.onAddressChanged(settings, preference, value);
	}
}
