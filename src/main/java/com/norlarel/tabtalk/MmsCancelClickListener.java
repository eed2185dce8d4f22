/*
 * Close button handler for the MMS error dialog built by MmsErrorHandler. Clicking it only cancels
 * the dialog.
 */
package com.norlarel.tabtalk;

import android.content.DialogInterface;

final class MmsCancelClickListener implements DialogInterface.OnClickListener {
    final MmsErrorHandler handler;

    MmsCancelClickListener(final MmsErrorHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
