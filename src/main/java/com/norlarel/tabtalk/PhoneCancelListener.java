/*
 * Dialog button listener that cancels its dialog and leaves the phone activity running.
 */
package com.norlarel.tabtalk;

import android.content.DialogInterface;

final class PhoneCancelListener implements DialogInterface.OnClickListener
{
	final SMSActivityPhone phone;
	PhoneCancelListener(SMSActivityPhone phone) { this.phone = phone; }
	public final void onClick(DialogInterface dialog, int which) { dialog.cancel(); }
}
