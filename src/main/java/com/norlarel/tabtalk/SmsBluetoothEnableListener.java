/*
 * Button handler that removes managed dialog 19 and then asks the system to turn Bluetooth on. The
 * user's answer comes back to SMSActivity's onActivityResult with request code 301.
 */
package com.norlarel.tabtalk;

import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;

final class SmsBluetoothEnableListener implements DialogInterface.OnClickListener {
    final SMSActivity activity;

    SmsBluetoothEnableListener(SMSActivity sMSActivity) {
        this.activity = sMSActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.removeDialog(19);
        this.activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 301);
    }
}
