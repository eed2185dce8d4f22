/*
 * Shows a confirm dialog when the backup preference is clicked. Yes hands over to
 * SettingsBackupConfirmListener, and Cancel just closes the dialog.
 */
package com.norlarel.tabtalk;

import android.app.AlertDialog;
import android.preference.Preference;

final class SettingsBackupClickListener implements Preference.OnPreferenceClickListener
{
	final Settings settings;

	SettingsBackupClickListener(Settings s){
		settings = s;
	}

	@Override
	public final boolean  onPreferenceClick(Preference item){
		new AlertDialog.Builder(settings)
		.setTitle("Backup")
		.setMessage("Backup and export all SMS to a file? You will be disconnected before continuing.")
		.setCancelable(true)
		.setPositiveButton("Yes", new SettingsBackupConfirmListener(this))
		.setNegativeButton(R.string.cancel,null)
		.show();
		// Returning true marks the click as handled.
		return true;
	}
}
