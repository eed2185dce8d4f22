/*
 * Dialog button handler for SMSActivity whose click only cancels the dialog, which also dismisses
 * it.
 */
package com.norlarel.tabtalk;

import android.content.DialogInterface;

final class SmsCancelAlertListener implements DialogInterface.OnClickListener {
    final SMSActivity activity;

    SmsCancelAlertListener(SMSActivity sMSActivity) {
        this.activity = sMSActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
