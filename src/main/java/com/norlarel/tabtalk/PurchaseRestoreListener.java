/*
 * Callback for a finished purchase restore started from ConvoActivity. onRestoreFinished checks
 * only the result's success flag and returns when it is false.
 */
package com.norlarel.tabtalk;

import com.tribalwire.utils.BillingResult;
import com.tribalwire.utils.RestoreFinishedListener;

final class PurchaseRestoreListener implements RestoreFinishedListener {
    final ConvoActivity activity;

    PurchaseRestoreListener(final ConvoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onRestoreFinished(BillingResult result) {
        if (!result.isSuccess()) {
            return;
        }
    }
}
