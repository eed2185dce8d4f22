/*
 * Starts the SMS backup once the user confirms.
 */
package com.norlarel.tabtalk;

import android.content.DialogInterface;

final class SettingsBackupConfirmListener implements DialogInterface.OnClickListener {

	final SettingsBackupClickListener owner;
	SettingsBackupConfirmListener(SettingsBackupClickListener owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface d, int v) {
		// The current epoch milliseconds go into the name, so backups started in different
		// milliseconds get different names. The name goes both to BackupTask and to
		// runWithProgress.
		final String now = "TabletTalk_Sms_Backup_" + System.currentTimeMillis();
		final BackupTask task = new BackupTask(this, now);
		Settings.runWithProgress(owner.settings, task, now);

	}

}
