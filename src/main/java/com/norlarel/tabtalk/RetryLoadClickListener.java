/*
 * Dialog button that cancels its dialog, then calls SMSActivityPhone.reloadAfter with the delay
 * fixed at construction.
 */
package com.norlarel.tabtalk;

import android.content.DialogInterface;

final class RetryLoadClickListener implements DialogInterface.OnClickListener
{
	final SMSActivityPhone phone;
	private final long delay;

	RetryLoadClickListener(SMSActivityPhone phone, long delay)
	{
		this.phone = phone;
		this.delay = delay;
	}

	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.cancel();
		SMSActivityPhone.reloadAfter(this.phone, this.delay);
	}
}
