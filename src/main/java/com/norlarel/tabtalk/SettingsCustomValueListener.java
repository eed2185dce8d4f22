/*
 * OK handler for the custom-value dialog. It checks that the typed text is a positive int, then
 * stores it under key, sets customKey and the list preference to -2 and cancels the dialog. Empty,
 * non-positive or unparsable input only shows a toast.
 */
package com.norlarel.tabtalk;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.Preference;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

final class SettingsCustomValueListener implements DialogInterface.OnClickListener {
	final Settings settings;
	private final EditText input; 
	/**
	 * When set, the typed number is read as seconds and stored as milliseconds.
	 */
	private final boolean isLatency;
	private final String key;
	private final String customKey;
	private final Preference preference;
	SettingsCustomValueListener(Settings settings, EditText input, boolean isLatency, String key, String customKey, Preference preference) {
		this.settings = settings;
		this.input = input;
		this.isLatency = isLatency;
		this.key = key;
		this.customKey = customKey;
		this.preference = preference;
	}
	@Override
	public  final void onClick(DialogInterface dialog, int which) {
		String value = input.getText().toString();
		if (TextUtils.isEmpty(value)) {
			Toast.makeText(settings,
					"Please enter a non-empty value", Toast.LENGTH_SHORT)
					.show();
		} else {
			try {
				int parsed = Integer.parseInt(value);
				if (parsed <= 0) {
					Toast.makeText(settings, "Value must be greater than 0",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(settings, "Setting saved as custom value "+value, Toast.LENGTH_SHORT).show();
					if (isLatency) {
						// Multiplying by 1000L keeps the result in long range, so 30 becomes 30000
						// and the int maximum cannot overflow.
						value = Long.toString(parsed * 1000L);
					}
					final SharedPreferences.Editor editor = settings.prefs.edit();
					editor.putString(key, value);
					// The number itself goes under key, while customKey and the list preference
					// both take -2.
					editor.putString(customKey, "-2");
					editor.commit();
					((ListPreference)preference).setValue("-2");
					dialog.cancel();
				}
			} catch (NumberFormatException e) {
				Toast.makeText(settings, "Value must be less than "
						+ Integer.MAX_VALUE, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
