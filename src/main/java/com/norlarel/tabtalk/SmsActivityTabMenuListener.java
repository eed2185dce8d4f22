/*
 * Routes popup menu picks to SMSActivityTab.onDialogChoice with the current connection status.
 * Returning false reports the click as not consumed.
 */
package com.norlarel.tabtalk;

import android.view.MenuItem;
import android.widget.PopupMenu;

final class SmsActivityTabMenuListener implements PopupMenu.OnMenuItemClickListener {
	final SMSActivityTab tab;
	SmsActivityTabMenuListener(SMSActivityTab tab) {
		this.tab = tab;
	}
		
	@Override
	public final boolean onMenuItemClick(MenuItem item) {
		tab.onDialogChoice(item.getItemId(), tab.connectionStatus);
		return false;
	}
	
}
