/*
 * Button handler for an SMSActivity dialog; clicking it just cancels and so dismisses that dialog.
 */
package com.norlarel.tabtalk;

import android.content.DialogInterface;

final class SmsCancelDialogListener implements DialogInterface.OnClickListener {
    final SMSActivity activity;

    SmsCancelDialogListener(SMSActivity sMSActivity) {
        this.activity = sMSActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
