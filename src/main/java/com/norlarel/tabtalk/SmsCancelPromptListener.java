/*
 * Button handler for an SMSActivity dialog that only cancels the dialog when clicked.
 */
package com.norlarel.tabtalk;

import android.content.DialogInterface;

final class SmsCancelPromptListener implements DialogInterface.OnClickListener {
    final SMSActivity activity;

    SmsCancelPromptListener(SMSActivity sMSActivity) {
        this.activity = sMSActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
