/*
 * Dialog button handler that cancels its dialog, which also fires any cancel listener set on that
 * dialog.
 */
package com.norlarel.tabtalk;

import android.content.DialogInterface;

final class SettingsCancelListener implements DialogInterface.OnClickListener {
	final Settings settings;
	SettingsCancelListener(Settings settings){
		this.settings = settings;
		
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
