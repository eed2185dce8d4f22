/*
 * Handles the stop confirm dialog of SMSActivityTab. Yes sends the stop command first, and Yes, No
 * and cancelling all clear syncCancelling.
 */
package com.norlarel.tabtalk;

import android.content.DialogInterface;

final class SmsActivityTabConfirmListener implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener {
	final SMSActivityTab tab;
	SmsActivityTabConfirmListener(SMSActivityTab tab) {
		this.tab = tab;
	}

	/**
	 * The byte argument is ignored; it only provides a second constructor signature.
	 */
	SmsActivityTabConfirmListener(SMSActivityTab tab, byte ignored) {
		this(tab);
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		tab.syncCancelling = false;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				tab.sendStopCommand();
				// falls through to close the dialog
			case DialogInterface.BUTTON_NEGATIVE:
				dialog.cancel();
				tab.syncCancelling = false;
				break;
		}
	}
	
	
}
