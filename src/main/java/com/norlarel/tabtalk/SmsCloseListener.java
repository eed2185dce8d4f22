/*
 * Dialog button handler that leaves the app through exitAndDisableRadios without cancelling the
 * dialog first.
 */
package com.norlarel.tabtalk;

import android.content.DialogInterface;

final class SmsCloseListener implements DialogInterface.OnClickListener {
    final SMSActivity activity;

    SmsCloseListener(SMSActivity sMSActivity) {
        this.activity = sMSActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.exitAndDisableRadios();
    }
}
