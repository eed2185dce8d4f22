/*
 * Dialog button that cancels its dialog and then rebuilds the tab activity's views through
 * initViews.
 */
package com.norlarel.tabtalk;

import android.content.DialogInterface;

final class TabRefreshListener implements DialogInterface.OnClickListener
{
	final SMSActivityTab tab;

	TabRefreshListener(SMSActivityTab tab)
	{
		this.tab = tab;
	}

	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.cancel();
		this.tab.initViews();
	}
}
