/*
 * Button handler for a mark-as-read prompt. It stores the checkbox state under the PREFS_MARK_READ
 * key, reloads the views only when the box is checked, and then exits through
 * exitAndDisableRadios.
 */
package com.norlarel.tabtalk;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.CheckBox;

import com.norlarel.tabtalk.util.Preferences;

final class SmsMarkReadDialogListener implements DialogInterface.OnClickListener {
    final SMSActivity activity;
    private final CheckBox chkbox;

    SmsMarkReadDialogListener(SMSActivity sMSActivity, CheckBox checkBox) {
        this.activity = sMSActivity;
        this.chkbox = checkBox;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        boolean doMark = this.chkbox.isChecked();
        SharedPreferences.Editor editor = Preferences.getPreferences(this.activity).edit();
        editor.putBoolean(this.activity.getString(R.string.PREFS_MARK_READ), doMark);
        // commit writes synchronously, so the setting is stored before initViews and the exit run.
        editor.commit();
        if (doMark) {
            this.activity.initViews();
        }
        this.activity.exitAndDisableRadios();
    }
}
