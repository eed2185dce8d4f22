/*
 * On any dialog button, asks the shared message database to clear everything, then cancels the
 * dialog.
 */
package com.norlarel.tabtalk.ui;

import android.content.DialogInterface;

import com.norlarel.tabtalk.util.MessageDatabase;

final class ClearInboxListener implements DialogInterface.OnClickListener {
		final FragmentInbox owner;

		ClearInboxListener(final FragmentInbox owner) {
			this.owner = owner;
		}

		@Override
		public final void onClick(DialogInterface dialog, int which) {
			MessageDatabase.getInstance().clearAll();
			
			dialog.cancel();
		}
	}
