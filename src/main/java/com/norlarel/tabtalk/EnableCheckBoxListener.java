/*
 * Dialog button handler that ticks the given checkbox preference and then dismisses the dialog, so
 * confirming the dialog turns that setting on.
 */
package com.norlarel.tabtalk;

import android.content.DialogInterface;
import android.preference.CheckBoxPreference;

final class EnableCheckBoxListener implements DialogInterface.OnClickListener {
	final Settings settings;
	CheckBoxPreference checkBox;

	EnableCheckBoxListener(Settings s, CheckBoxPreference cb) {
		this.settings = s;
		this.checkBox = cb;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		checkBox.setChecked(true);
		dialog.dismiss();
	}
}
