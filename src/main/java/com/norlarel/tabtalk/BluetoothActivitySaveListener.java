/*
 * Dialog button handler that saves the chosen Bluetooth device's address and name to the
 * activity's preferences. It then dismisses the dialog and closes the activity with RESULT_OK, so
 * the caller sees the pick.
 */
package com.norlarel.tabtalk;

import android.app.Activity;
import android.content.DialogInterface;

final class BluetoothActivitySaveListener implements DialogInterface.OnClickListener {
	final BluetoothActivity activity;

	BluetoothActivitySaveListener(BluetoothActivity activity){
		this.activity = activity;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.prefsEditor = activity.prefs.edit();
		activity.prefsEditor.putString(activity.getResources().getString(R.string.PREFS_ADDRESSBT), activity.deviceAddress);
		activity.prefsEditor.putString(activity.getResources().getString(R.string.PREFS_ADDRESSNAMEBT), activity.deviceName);
		// commit() writes synchronously, so both values are stored before finish() runs.
		activity.prefsEditor.commit();
		dialog.dismiss();
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}
}
