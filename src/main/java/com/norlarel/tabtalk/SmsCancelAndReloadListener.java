/*
 * Dialog button handler that cancels its dialog and then rebuilds the activity's views through
 * SMSActivity.initViews.
 */
package com.norlarel.tabtalk;

import android.content.DialogInterface;

final class SmsCancelAndReloadListener implements DialogInterface.OnClickListener {
    final SMSActivity activity;

    SmsCancelAndReloadListener(SMSActivity sMSActivity) {
        this.activity = sMSActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        this.activity.initViews();
    }
}
