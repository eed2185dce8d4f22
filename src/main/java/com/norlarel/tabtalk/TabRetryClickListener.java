/*
 * View click listener that shows the tab activity's connection menu, whichever view was clicked.
 */
package com.norlarel.tabtalk;

import android.view.View;

final class TabRetryClickListener implements View.OnClickListener
{
	final SMSActivityTab tab;

	TabRetryClickListener(SMSActivityTab tab)
	{
		this.tab = tab;
	}

	public final void onClick(View view)
	{
		this.tab.showConnectionMenu();
	}
}
