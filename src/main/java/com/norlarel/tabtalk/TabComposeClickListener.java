/*
 * Opens the compose screen from the tab activity with request code 200, so its result comes back
 * to the tab under that code.
 */
package com.norlarel.tabtalk;

import android.content.Intent;
import android.view.View;

final class TabComposeClickListener implements View.OnClickListener
{
	final SMSActivityTab tab;

	TabComposeClickListener(SMSActivityTab tab)
	{
		this.tab = tab;
	}

	public final void onClick(View view)
	{
		this.tab.startActivityForResult(new Intent(this.tab, ComposeActivity.class), 200);
	}
}
