/*
 * Dialog button handler that cancels its dialog and then leaves the app through
 * SMSActivity.exitAndDisableRadios.
 */
package com.norlarel.tabtalk;

import android.content.DialogInterface;

final class SmsCancelAndNotifyListener implements DialogInterface.OnClickListener {
    final SMSActivity activity;

    SmsCancelAndNotifyListener(SMSActivity sMSActivity) {
        this.activity = sMSActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        this.activity.exitAndDisableRadios();
    }
}
