/*
 * On confirmation, deletes the whole thread from the shared database, notifies and animates the
 * fragment closed, and also finishes the activity outside inbox mode.
 */
package com.norlarel.tabtalk.ui;

import android.content.DialogInterface;

import com.norlarel.tabtalk.util.MessageDatabase;

final class DeleteAndFinishListener implements DialogInterface.OnClickListener {
		final FragmentConvo owner;

		private final long threadId;

		DeleteAndFinishListener(final FragmentConvo owner, final long threadId) {
			this.owner = owner;

			this.threadId = threadId;
		}

		@Override
		public final void onClick(DialogInterface dialog, int id) {
			MessageDatabase.getInstance().deleteThread(this.threadId);

			// The delete comes first, so the fragment is told only after the database call
			// returns.
			owner.onThreadDeleted();
			
			owner.closeAnimated();
			
			if (!owner.inboxMode) {
				owner.getActivity().finish();
			}
			dialog.cancel();
		}
	}
