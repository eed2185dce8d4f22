/*
 * Dialog button handler whose click does nothing itself; the dialog's standard button handling
 * still dismisses it.
 */
package com.norlarel.tabtalk;

import android.content.DialogInterface;

final class SmsNoOpDialogListener implements DialogInterface.OnClickListener {
    final SMSActivity activity;

    SmsNoOpDialogListener(SMSActivity sMSActivity) {
        this.activity = sMSActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
