package com.norlarel.tabtalk;

import android.content.DialogInterface;

/**
 * Closes the dialog only; nothing is retried from here.
 */
final class RetryCancelListener implements DialogInterface.OnClickListener
{
	final SMSActivity activity;
	RetryCancelListener(SMSActivity activity) { this.activity = activity; }
	public final void onClick(DialogInterface dialog, int which) { dialog.cancel(); }
}
