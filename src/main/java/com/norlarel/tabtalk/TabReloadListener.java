package com.norlarel.tabtalk;

import android.content.DialogInterface;

/**
 * Closes the dialog, then reloads the tab's threads.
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
		SMSActivityTab.reloadThreads(this.tab);
	}
}
