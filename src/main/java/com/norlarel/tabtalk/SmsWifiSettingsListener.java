/*
 * Button handler that removes managed dialog 18 and opens the system Wi-Fi network picker. The
 * result returns to SMSActivity's onActivityResult with request code 400.
 */
package com.norlarel.tabtalk;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;

final class SmsWifiSettingsListener implements DialogInterface.OnClickListener {
    final SMSActivity activity;

    SmsWifiSettingsListener(SMSActivity sMSActivity) {
        this.activity = sMSActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.removeDialog(18);
        this.activity.startActivityForResult(new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK), 400);
    }
}
