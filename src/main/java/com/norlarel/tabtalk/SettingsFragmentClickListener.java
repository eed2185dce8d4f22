/*
 * Fragment preference click handler that opens help through Settings.openHelp and returns its
 * result. The cast requires the host activity to be Settings.
 */
package com.norlarel.tabtalk;

import android.preference.Preference;

final class SettingsFragmentClickListener implements Preference.OnPreferenceClickListener
{
	final Settings.BasePreferenceFragment fragment;
	SettingsFragmentClickListener(Settings.BasePreferenceFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public final boolean onPreferenceClick(Preference item)
	{
		return Settings.openHelp((Settings) fragment.getActivity());
	}
}
