/*
 * Button handler that removes managed dialog 2 first and then has SMSActivity start its Bluetooth
 * connection again.
 */
package com.norlarel.tabtalk;

import android.content.DialogInterface;

final class SmsDialogRefreshListener implements DialogInterface.OnClickListener {
    final SMSActivity activity;

    SmsDialogRefreshListener(SMSActivity sMSActivity) {
        this.activity = sMSActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.removeDialog(2);
        this.activity.startBluetoothConnection();
    }
}
