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
		// Address and name are committed together before the result is set, so the caller finds
		// both stored.
		activity.editor = activity.prefs.edit();
		activity.editor.putString(activity.getResources().getString(R.string.PREFS_ADDRESSBT), activity.selectedAddress);
		activity.editor.putString(activity.getResources().getString(R.string.PREFS_ADDRESSNAMEBT), activity.selectedName);
		activity.editor.commit();
		dialog.dismiss();
		// RESULT_OK and then finish hand the choice back to the starting activity.
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}
}
