/*
 * Dialog button that cancels its dialog and then exits the phone activity through
 * exitAndDisableRadios.
 */
package com.norlarel.tabtalk;

import android.content.DialogInterface;

final class PhoneDismissListener implements DialogInterface.OnClickListener
{
	final SMSActivityPhone phone;
	PhoneDismissListener(SMSActivityPhone phone) { this.phone = phone; }
	public final void onClick(DialogInterface dialog, int which) { dialog.cancel();
	phone.exitAndDisableRadios();
	}
}
