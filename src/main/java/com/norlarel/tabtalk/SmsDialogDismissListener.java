/*
 * Dialog button handler that removes SMSActivity's managed dialog 2, so it is created anew if
 * shown again.
 */
package com.norlarel.tabtalk;

import android.content.DialogInterface;

final class SmsDialogDismissListener implements DialogInterface.OnClickListener {
    final SMSActivity activity;

    SmsDialogDismissListener(SMSActivity sMSActivity) {
        this.activity = sMSActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.removeDialog(2);
    }
}
