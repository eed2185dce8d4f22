package com.norlarel.tabtalk;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

/**
 * The Wi-Fi screen from prefs_wifi. It registers itself as wifiFragment while resumed, so network
 * changes can refresh the port and address.
 */
public class Settings$WifiFragment
		extends PreferenceFragment implements PreferenceProvider, ExecutableCallback {

	@Override
	public final Preference getPreferenceByKey(String key) {
		return this.findPreference(key);
	}

	@Override
	public final void refreshPreferences() {
		Preference port = this.findPreference(getString(R.string.PREFS_PORT));
		Preference lastaddresswifi = this.findPreference(getString(R.string.PREFS_LASTADDRESSWIFI));
		if (port != null && lastaddresswifi != null) {
			((Settings)this.getActivity()).updatePortAndNetworkPrefs(port, lastaddresswifi, 1);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Settings.configurePreferences(this, this.getActivity());

		Preference port = this.findPreference(this.getString(R.string.PREFS_PORT));
		// Assumes prefs_wifi contains both preferences; the listeners below are set without null
		// checks.
		Preference lastaddresswifi = this.findPreference(this.getString(R.string.PREFS_LASTADDRESSWIFI));
		((Settings)this.getActivity()).updatePortAndNetworkPrefs(port, lastaddresswifi, 1);
		lastaddresswifi.setOnPreferenceChangeListener(new WifiFragmentChangeListener(this));
		port.setOnPreferenceChangeListener(new WifiFragmentChangeListener2(this));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.prefs_wifi);
	}

	@Override
	public void onPause() {
		// Cleared on pause so the activity never calls execute on a fragment that is not resumed.
		super.onPause();
		((Settings)this.getActivity()).wifiFragment = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		((Settings)this.getActivity()).wifiFragment = this;
	}
}
