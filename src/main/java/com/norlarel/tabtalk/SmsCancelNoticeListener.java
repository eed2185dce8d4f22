/*
 * Dialog button handler on SMSActivity whose only action is to cancel the dialog it belongs to.
 */
package com.norlarel.tabtalk;

import android.content.DialogInterface;

final class SmsCancelNoticeListener implements DialogInterface.OnClickListener {
    final SMSActivity activity;

    SmsCancelNoticeListener(SMSActivity sMSActivity) {
        this.activity = sMSActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
