/*
 * Button handler that passes the activity, its device type and the R.xml.prefs_con resource to
 * Settings.launch, leaving the dialog as it is.
 */
package com.norlarel.tabtalk;

import android.content.DialogInterface;

final class SmsOpenConnectionSettingsListener implements DialogInterface.OnClickListener {
    final SMSActivity activity;

    SmsOpenConnectionSettingsListener(SMSActivity sMSActivity) {
        this.activity = sMSActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Settings.launch(this.activity, this.activity.getDeviceType(), R.xml.prefs_con);
    }
}
