/*
 * Dialog button handler that dismisses the dialog and then opens the Settings screen from
 * DialActivity with code 1 and the caller-ID preference layout.
 */
package com.norlarel.tabtalk;

import android.content.DialogInterface;

final class CallerIdSettingsClickListener implements DialogInterface.OnClickListener {
    final DialActivity activity;

    CallerIdSettingsClickListener(DialActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Settings.launch(activity, 1, R.xml.prefs_callerid);
    }
}
