/*
 * Closes its dialog, then starts the help screen that Help.createIntent builds for the "new"
 * topic.
 */
package com.norlarel.tabtalk;

import android.content.DialogInterface;
import android.content.Intent;

final class SmsActivityTabHelpListener implements DialogInterface.OnClickListener {
	final SMSActivityTab tab;
	SmsActivityTabHelpListener(SMSActivityTab tab) {
		this.tab = tab;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		Intent intent = Help.createIntent(tab,"new");
		tab.startActivity(intent);
	}
}
