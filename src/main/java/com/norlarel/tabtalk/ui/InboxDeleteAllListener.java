/*
 * On any button, cancels the dialog and then marks every thread read in the shared database; no
 * thread is deleted.
 */
package com.norlarel.tabtalk.ui;

import android.content.DialogInterface;

import com.norlarel.tabtalk.util.MessageDatabase;

final class InboxDeleteAllListener implements DialogInterface.OnClickListener {
		final FragmentInbox owner;

		InboxDeleteAllListener(final FragmentInbox owner) {
			this.owner = owner;
		}

		@Override
		public final void onClick(DialogInterface dialog, int which) {
			dialog.cancel();
			MessageDatabase.getInstance().markAllThreadsRead();
		}
	}
