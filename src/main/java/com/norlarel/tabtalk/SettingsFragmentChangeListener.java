package com.norlarel.tabtalk;

import android.preference.Preference;

final class SettingsFragmentChangeListener implements Preference.OnPreferenceChangeListener
{
	final Settings.BasePreferenceFragment fragment;

	SettingsFragmentChangeListener(Settings.BasePreferenceFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public final boolean onPreferenceChange(Preference p, Object newValue)
	{
		// Fragment version of the calling notice. It assumes the host activity is Settings.
		return Settings.onCallBetaChanged((Settings) fragment.getActivity(), p, newValue);
	}
}
