/*
 * Implemented by screens that can look up a preference by its key.
 */
package com.norlarel.tabtalk;

import android.preference.Preference;

/**
 * Finds a preference on the settings screen or fragment that shows it.
 */
public interface PreferenceProvider
{
	Preference getPreferenceByKey(String key);
}
