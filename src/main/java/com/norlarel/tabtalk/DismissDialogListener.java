/*
 * Dialog button handler that dismisses the clicked dialog and does nothing else.
 */
package com.norlarel.tabtalk;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {
	final BluetoothActivity activity;

	DismissDialogListener(BluetoothActivity a) {
		this.activity = a;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
