/*
 * Sets syncCancelling, then swaps dialog 16 for dialog 20. The finally block shows dialog 20 even
 * when dismissDialog throws, as it does for a dialog that was never shown.
 */
package com.norlarel.tabtalk;

import android.content.DialogInterface;

final class SmsActivityTabRetryListener implements DialogInterface.OnClickListener {
	final SMSActivityTab tab;
	SmsActivityTabRetryListener(SMSActivityTab tab) {
		this.tab = tab;
	}

	SmsActivityTabRetryListener(SMSActivityTab tab, byte ignored) {
		this(tab);
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		tab.syncCancelling = true;
		try {
			tab.dismissDialog(16);
		} finally {
			tab.showDialog(20);
		}
	}
}
