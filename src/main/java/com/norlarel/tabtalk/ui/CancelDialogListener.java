/*
 * Dialog button handler that only cancels the clicked dialog, whichever button was pressed.
 */
package com.norlarel.tabtalk.ui;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {
		final FragmentConvo owner;

		CancelDialogListener(final FragmentConvo owner) {
			this.owner = owner;
		}
		
		@Override
		public final void onClick(DialogInterface dialog, int which) {
			dialog.cancel();
		}
	}
