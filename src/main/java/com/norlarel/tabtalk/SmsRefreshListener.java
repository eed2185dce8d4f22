/*
 * Button handler that only calls SMSActivity.sendStopCommand and leaves the dialog to its standard
 * dismissal.
 */
package com.norlarel.tabtalk;

import android.content.DialogInterface;

final class SmsRefreshListener implements DialogInterface.OnClickListener {
    final SMSActivity activity;

    SmsRefreshListener(SMSActivity sMSActivity) {
        this.activity = sMSActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.sendStopCommand();
    }
}
