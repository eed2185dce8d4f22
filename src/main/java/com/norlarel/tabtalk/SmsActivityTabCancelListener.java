/*
 * Dialog button handler for SMSActivityTab that cancels the dialog, which also triggers any cancel
 * listener registered on it.
 */
package com.norlarel.tabtalk;

import android.content.DialogInterface;

final class SmsActivityTabCancelListener implements DialogInterface.OnClickListener {
	final SMSActivityTab tab;
	SmsActivityTabCancelListener(SMSActivityTab tab) {
		this.tab = tab;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
