/*
 * Runnable that shows the Settings progress dialog when one exists and does nothing when it is
 * null.
 */
package com.norlarel.tabtalk;

final class SettingsDialogShowTask implements Runnable {
	final Settings settings;
	SettingsDialogShowTask(Settings settings) {
		this.settings = settings;
	}

	@Override
	public final void run() {
		if (settings.progressDialog != null)
			settings.progressDialog.show();
	}
}
