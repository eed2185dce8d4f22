/*
 * Forwards the chosen dialog item to the conversation fragment as an attach option, then dismisses
 * the dialog.
 */
package com.norlarel.tabtalk.ui;

import android.content.DialogInterface;

final class ConvoDialogClickListener implements DialogInterface.OnClickListener {
		final FragmentConvo owner;
		
		private final boolean dismissible;
		
		ConvoDialogClickListener(final FragmentConvo owner) {
			this.owner = owner;

			this.dismissible = true;
		}
		
		@Override
		public final void onClick(DialogInterface dialog, int which) {
			// The item index is offset by 100, so item 2 arrives as option 102.
			owner.onAttachOptionSelected(which + 100);
			
			dialog.dismiss();
		}
	}
