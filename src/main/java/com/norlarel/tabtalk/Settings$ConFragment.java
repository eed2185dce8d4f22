package com.norlarel.tabtalk;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

/**
 * The connection screen. While resumed it registers itself as connFragment, so the activity can
 * call execute to refresh the Bluetooth list and address.
 */
public class Settings$ConFragment
		extends PreferenceFragment implements PreferenceProvider, ExecutableCallback {

	@Override
	public final Preference getPreferenceByKey(String key) {
		return findPreference(key);
	}

	@Override
	public final void refreshPreferences() {
		// Each preference is null-checked, since execute can be called at any time while this
		// fragment is resumed.
		Preference pref = findPreference(getString(R.string.PREFS_ADDRESSBT));
		if (pref != null) {
			((Settings)this.getActivity()).loadBluetoothAddresses((ListPreference)pref);
		}
		Preference port = findPreference(getString(R.string.PREFS_PORT));
		Preference lastaddresswifi = findPreference(getString(R.string.PREFS_LASTADDRESSWIFI));
		if (port != null && lastaddresswifi != null) {
			((Settings)this.getActivity()).updatePortAndNetworkPrefs(port, lastaddresswifi, 1);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Settings.configurePreferences(this, this.getActivity());

		Preference pref = this.findPreference(getString(R.string.PREFS_ADDRESSBT));
		if (pref != null) {
			((Settings)this.getActivity()).loadBluetoothAddresses((ListPreference)pref);
			pref.setOnPreferenceChangeListener(new SettingsFragmentChangeListener2(this));
		}

		Preference port = this.findPreference(getString(R.string.PREFS_PORT));
		// Unlike execute, this assumes prefs_con contains both the port and the address
		// preference.
		Preference lastaddresswifi = this.findPreference(getString(R.string.PREFS_LASTADDRESSWIFI));
		((Settings)this.getActivity()).updatePortAndNetworkPrefs(port, lastaddresswifi, 1);
		lastaddresswifi.setOnPreferenceChangeListener(new SettingsFragmentChangeListener22(this));
		port.setOnPreferenceChangeListener(new SettingsFragmentChangeListener3(this));

		pref = this.findPreference("reconnecttime");
		if (pref != null)
			((Settings)this.getActivity()).bindIntervalPreference(pref, "seconds", true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.prefs_con);
	}

	@Override
	public void onPause() {
		// Cleared on pause so the activity never calls execute on a fragment that is not resumed.
		super.onPause();
		((Settings)this.getActivity()).connFragment = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		((Settings)this.getActivity()).connFragment = this;
	}
}
