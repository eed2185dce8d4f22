package com.norlarel.tabtalk;

import android.content.DialogInterface;

/**
 * Closes the dialog, then asks for a sync of all messages.
 */
final class TabReloadListener implements DialogInterface.OnClickListener
{
	final SMSActivityTab tab;

	TabReloadListener(SMSActivityTab tab)
	{
		this.tab = tab;
	}

	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.cancel();
		SMSActivityTab.requestSync(this.tab);
	}
}
