/*
 * Dialog button handler that removes SMSActivity's managed dialog 19, so it is created anew the
 * next time it is shown.
 */
package com.norlarel.tabtalk;

import android.content.DialogInterface;

final class SmsBluetoothDismissListener implements DialogInterface.OnClickListener {
    final SMSActivity activity;

    SmsBluetoothDismissListener(SMSActivity sMSActivity) {
        this.activity = sMSActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.removeDialog(19);
    }
}
