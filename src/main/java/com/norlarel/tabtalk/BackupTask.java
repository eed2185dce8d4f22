/*
 * A Runnable that reaches Settings through its listener's owner, asks to stop the service named by
 * IntentFactory.create(settings, 1), and then runs the SMS export under the chosen name on the
 * same thread.
 */
package com.norlarel.tabtalk;

import com.norlarel.tabtalk.data.SmsXmlExporter;
import com.norlarel.tabtalk.util.IntentFactory;

import java.io.IOException;

/**
 * The SMS backup: the tablet's link is closed first, then its messages are written to an XML
 * file in Downloads under the given name.
 */
final class BackupTask implements Runnable {
	final SettingsBackupConfirmListener owner;
	private final String name;

	BackupTask(SettingsBackupConfirmListener owner, String name) {
		this.owner = owner;
		this.name = name;
	}

	@Override
	public final void run() {
		Settings settings = owner.owner.settings;
		settings.stopService(IntentFactory.create(settings, 1));
		// An IOException from the export is printed and not rethrown, so it does not leave run.
		try {
			SmsXmlExporter.exportSms(settings, name);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
