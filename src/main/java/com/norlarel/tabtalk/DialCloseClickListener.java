/*
 * Dialog button handler that dismisses the dialog and then finishes DialActivity, closing the
 * dialer screen.
 */
package com.norlarel.tabtalk;

import android.content.DialogInterface;

final class DialCloseClickListener implements DialogInterface.OnClickListener {
    final DialActivity activity;

    DialCloseClickListener(DialActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }
}
