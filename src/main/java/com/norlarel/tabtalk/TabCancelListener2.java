package com.norlarel.tabtalk;

import android.content.DialogInterface;

/**
 * Closes the dialog only; the tab is left as it was.
 */
final class TabCancelListener2 implements DialogInterface.OnClickListener
{
	final SMSActivityTab tab;

	TabCancelListener2(SMSActivityTab tab)
	{
		this.tab = tab;
	}

	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.cancel();
	}
}
