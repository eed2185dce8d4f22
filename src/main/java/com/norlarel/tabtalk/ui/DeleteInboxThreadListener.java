/*
 * On any button, deletes the thread with the id given at construction from the shared database and
 * cancels the dialog. The inbox fragment is not called here.
 */
package com.norlarel.tabtalk.ui;

import android.content.DialogInterface;

import com.norlarel.tabtalk.util.MessageDatabase;

final class DeleteInboxThreadListener implements DialogInterface.OnClickListener {
		final FragmentInbox owner;

		private final long threadId;

		DeleteInboxThreadListener(final FragmentInbox owner, final long threadId) {
			this.owner = owner;
			
			this.threadId = threadId;
		}

		@Override
		public final void onClick(DialogInterface dialog, int id) {
			MessageDatabase.getInstance().deleteThread(this.threadId);

			dialog.cancel();
		}
	}
