/*
 * Dialog button listener that just cancels the dialog it was clicked in, leaving the phone
 * activity running.
 */
package com.norlarel.tabtalk;

import android.content.DialogInterface;

final class ExitDismissListener implements DialogInterface.OnClickListener
{
	final SMSActivityPhone phone;
	ExitDismissListener(SMSActivityPhone phone) { this.phone = phone; }
	public final void onClick(DialogInterface dialog, int which) { dialog.cancel(); }
}
