/*
 * Dialog button listener that just cancels the dialog it was clicked in, leaving the activity as
 * it is.
 */
package com.norlarel.tabtalk;

import android.content.DialogInterface;

final class ExitCancelListener implements DialogInterface.OnClickListener
{
	final SMSActivity activity;
	ExitCancelListener(SMSActivity activity) { this.activity = activity; }
	public final void onClick(DialogInterface dialog, int which) { dialog.cancel(); }
}
