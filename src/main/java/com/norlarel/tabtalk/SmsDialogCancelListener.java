/*
 * Button handler for an SMSActivity dialog; each click just cancels the dialog it belongs to.
 */
package com.norlarel.tabtalk;

import android.content.DialogInterface;

final class SmsDialogCancelListener implements DialogInterface.OnClickListener {
    final SMSActivity activity;

    SmsDialogCancelListener(SMSActivity sMSActivity) {
        this.activity = sMSActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
