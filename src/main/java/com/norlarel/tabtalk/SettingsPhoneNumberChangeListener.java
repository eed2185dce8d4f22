/*
 * Checks a newly entered phone number and shows a warning toast when AttachmentUtil rejects it,
 * but still accepts the value.
 */
package com.norlarel.tabtalk;

import android.preference.Preference;
import android.widget.Toast;

import com.norlarel.tabtalk.util.AttachmentUtil;

final class SettingsPhoneNumberChangeListener implements Preference.OnPreferenceChangeListener {
	final Settings settings;
	SettingsPhoneNumberChangeListener(Settings settings){
		this.settings = settings;
	}

	@Override
	public final boolean onPreferenceChange(final Preference preference, final Object newValue) {
		final String value = (String) newValue;
		if(!AttachmentUtil.isValidNumber(value)){
			Toast.makeText(settings, "WARNING: that does not appear to be a valid phone number!", Toast.LENGTH_SHORT).show();
		}
		// Puts the value in brackets in front of the current summary, so value 5551234 with
		// summary Phone gives [5551234]Phone.
		preference.setSummary(new StringBuilder(preference.getSummary()).insert(0,"]").insert(0,value).insert(0, "["));
		return true;
	}
	
}
