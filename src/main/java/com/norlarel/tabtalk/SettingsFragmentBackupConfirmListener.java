/*
 * Starts the backup from the fragment's dialog. The backup is named by the current milliseconds
 * and FragmentBackupTask runs through Settings.runWithProgress.
 */
package com.norlarel.tabtalk;

import android.content.DialogInterface;

final class SettingsFragmentBackupConfirmListener implements DialogInterface.OnClickListener {

	final SettingsFragmentBackupClickListener owner;
	SettingsFragmentBackupConfirmListener(SettingsFragmentBackupClickListener owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface d, int v) {
		final String now = "TabletTalk_Sms_Backup_" + System.currentTimeMillis();
		final FragmentBackupTask task = new FragmentBackupTask(this, now);
		// The cast requires the fragment's host activity to be Settings.
		Settings.runWithProgress((Settings) owner.fragment.getActivity(), task, now);
	}
}
