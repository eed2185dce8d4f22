/*
 * Inbox change callback for the tab activity whose handler does nothing when the inbox changes.
 */
package com.norlarel.tabtalk;

import com.norlarel.tabtalk.ui.InboxChangeCallback;

final class TabListener implements InboxChangeCallback
{
	final SMSActivityTab tab;

	TabListener(SMSActivityTab tab)
	{
		this.tab = tab;
	}

	@Override
	public final void onInboxChanged()
	{
	}
}
