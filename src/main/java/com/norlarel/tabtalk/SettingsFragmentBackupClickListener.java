/*
 * Fragment form of the backup click handler. It shows the same confirm dialog on the fragment's
 * host activity and hands Yes to SettingsFragmentBackupConfirmListener.
 */
package com.norlarel.tabtalk;

import android.app.AlertDialog;
import android.preference.Preference;

final class SettingsFragmentBackupClickListener implements Preference.OnPreferenceClickListener
{
	final Settings.BasePreferenceFragment fragment;

	SettingsFragmentBackupClickListener(Settings.BasePreferenceFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public final boolean onPreferenceClick(Preference item){
		// The dialog is built on getActivity(), so the fragment must be attached to its activity
		// when clicked.
		new AlertDialog.Builder(fragment.getActivity())
		.setTitle("Backup")
		.setMessage("Backup and export all SMS to a file? You will be disconnected before continuing.")
		.setCancelable(true)
		.setPositiveButton("Yes", new SettingsFragmentBackupConfirmListener(this))
		.setNegativeButton(R.string.cancel,null)
		.show();
		return true;
	}
}
