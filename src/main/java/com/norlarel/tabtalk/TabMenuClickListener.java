/*
 * Shows the tab activity's status menu, as dialog 1 below API level 11 and as a popup anchored to
 * the clicked view from 11 on.
 */
package com.norlarel.tabtalk;

import android.os.Build;
import android.view.View;
import android.widget.PopupMenu;

final class TabMenuClickListener implements View.OnClickListener
{
	final SMSActivityTab tab;

	TabMenuClickListener(SMSActivityTab tab)
	{
		this.tab = tab;
	}

	public final void onClick(View view)
	{
		if (Build.VERSION.SDK_INT < 11) {
			// Removing the dialog first makes showDialog build dialog 1 anew instead of reusing a
			// cached one.
			this.tab.removeDialog(1);
			this.tab.showDialog(1);
		} else {
			PopupMenu popupMenu = SMSActivityTab.createStatusMenu(this.tab, view);
			// When createStatusMenu gives null, nothing is shown.
			if (popupMenu != null) {
				popupMenu.show();
			}
		}
	}
}
