/*
 * Closes its dialog and starts the Help activity with the extra file set to mms, building the
 * intent directly rather than through Help.createIntent.
 */
package com.norlarel.tabtalk;

import android.content.DialogInterface;
import android.content.Intent;

final class SmsActivityTabMmsHelpListener implements DialogInterface.OnClickListener {
	final SMSActivityTab tab;
	SmsActivityTabMmsHelpListener(com.norlarel.tabtalk.SMSActivityTab tab) {
		this.tab = tab;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		Intent intent = new Intent(tab,Help.class).putExtra("file", "mms");
		tab.startActivity(intent);
	}
}
