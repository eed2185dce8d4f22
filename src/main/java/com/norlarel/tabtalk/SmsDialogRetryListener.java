/*
 * List or button handler that removes managed dialog 1, then passes the clicked item index or
 * button code to SMSActivity.onDialogChoice, together with the id given at construction.
 */
package com.norlarel.tabtalk;

import android.content.DialogInterface;

final class SmsDialogRetryListener implements DialogInterface.OnClickListener {
    final SMSActivity activity;
    private final int id;

    SmsDialogRetryListener(SMSActivity sMSActivity, int i) {
        this.activity = sMSActivity;
        this.id = i;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.removeDialog(1);
        this.activity.onDialogChoice(which, this.id);
    }
}
