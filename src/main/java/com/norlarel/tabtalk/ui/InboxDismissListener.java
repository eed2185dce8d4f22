/*
 * Dialog button handler that only cancels the clicked dialog, for whatever button was pressed.
 */
package com.norlarel.tabtalk.ui;

import android.content.DialogInterface;

final class InboxDismissListener implements DialogInterface.OnClickListener {
		final FragmentInbox owner;

		InboxDismissListener(final FragmentInbox owner) {
			this.owner = owner;
		}

		@Override
		public final void onClick(DialogInterface dialog, int which) {
			dialog.cancel();
		}
	}
