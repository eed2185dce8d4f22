/*
 * On any button, removes a message by the id given at construction through the shared database,
 * then cancels the dialog.
 */
package com.norlarel.tabtalk.ui;

import android.content.DialogInterface;

import com.norlarel.tabtalk.util.MessageDatabase;

final class DeleteConvoListener implements DialogInterface.OnClickListener {
		final FragmentConvo owner;
		
		private final long threadId;

		DeleteConvoListener(final FragmentConvo owner, final long threadId) {
			this.owner = owner;
			
			this.threadId = threadId;
		}
		
		@Override
		public final void onClick(DialogInterface dialog, int id) {
			// This calls removeMessage with the stored id, where the other delete listeners call
			// deleteThread.
			MessageDatabase.getInstance().removeMessage(this.threadId);
			
			dialog.cancel();
		}
	}
