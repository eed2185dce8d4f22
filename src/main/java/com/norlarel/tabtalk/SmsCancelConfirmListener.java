/*
 * Dialog button handler for SMSActivity; a click only cancels the dialog it was pressed in.
 */
package com.norlarel.tabtalk;

import android.content.DialogInterface;

final class SmsCancelConfirmListener implements DialogInterface.OnClickListener {
    final SMSActivity activity;

    SmsCancelConfirmListener(SMSActivity sMSActivity) {
        this.activity = sMSActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
