/*
 * Dialog button handler that only cancels the clicked dialog, regardless of which button was
 * pressed.
 */
package com.norlarel.tabtalk.ui;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {
		final FragmentConvo owner;
		
		DismissDialogListener(final FragmentConvo owner) {
			this.owner = owner;
		}
		
		@Override
		public final void onClick(DialogInterface dialog, int id) {
			dialog.cancel();
		}
	}
