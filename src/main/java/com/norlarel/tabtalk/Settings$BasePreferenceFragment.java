package com.norlarel.tabtalk;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;

/**
 * Shows the single XML screen named by the "resource" argument. launch uses it for prefs_callerid,
 * and it must be hosted by Settings for the casts below.
 */
public class Settings$BasePreferenceFragment
		extends PreferenceFragment implements PreferenceProvider {

	@Override
	public final Preference getPreferenceByKey(String key) {
		return this.findPreference(key);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs here rather than in onCreate because getActivity is needed and the XML has already
		// been inflated by then.
		Settings.configurePreferences(this, this.getActivity());

		Preference pref = this.findPreference(getString(R.string.PREFS_CALL_BETA));
		if (pref != null)
			pref.setOnPreferenceChangeListener(new SettingsFragmentChangeListener(this));

		pref = this.findPreference("about");
		if (pref != null)
			pref.setOnPreferenceClickListener(new SettingsFragmentClickListener(this));
		pref = this.findPreference("backup");
		if (pref != null)
			pref.setOnPreferenceClickListener(new SettingsFragmentBackupClickListener(this));

		pref = this.findPreference("syncRange");
		if (pref != null)
			((Settings)this.getActivity()).bindIntervalPreference(pref, "days", false);

		// Without float mode the portrait handedness preference is removed
		if (!this.getResources().getBoolean(R.bool.def_float)) {
			pref = this.findPreference(this.getString(R.string.PREFS_PORTRAIT));
			if (pref != null) {
				PreferenceGroup prefgroup = (PreferenceGroup)this.findPreference("prefgroup_ui");
				if (prefgroup != null) {
					prefgroup.removePreference(pref);
				}
			}	
		}

		pref = this.findPreference("reconnecttime");
		if (pref != null)
			((Settings)this.getActivity()).bindIntervalPreference(pref, "seconds", true);

		// Load theme choices
		pref = this.findPreference("themePkg");
		if (pref != null) {
			((Settings)this.getActivity()).loadThemeChoices((ListPreference)pref);
		}	
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The "resource" argument must name an xml resource; getIdentifier returns 0 when no
		// resource has that name.
		addPreferencesFromResource(this.getResources().getIdentifier(
				this.getArguments().getString("resource"), "xml", this.getActivity().getPackageName()));
	}

	@Override
	public void onResume() {
		super.onResume();

		// Display theme choices
		Preference pref = this.findPreference("themePkg");
		// Reloaded on each resume so newly installed themes appear.
		if (pref != null) {
			((Settings)this.getActivity()).loadThemeChoices((ListPreference)pref);
		}	
	}
}
