/*
 * Handles the inventory query result. On success it reads note limits from the
 * com_norlarel_tabtalk_sub_n1 SKU description as comma-separated numbers, threads first, then
 * notes per thread. It sets BuildFlags.allYearSubscribed from whether the yearly SKU is purchased,
 * and calls onSubscriptionUpdated when it is. A failed query changes nothing.
 */
package com.norlarel.tabtalk;

import com.norlarel.tabtalk.stickynotes.StickyNotesPanel;
import com.tribalwire.utils.BillingResult;
import com.tribalwire.utils.BuildFlags;
import com.tribalwire.utils.Inventory;
import com.tribalwire.utils.InventoryQueryListener;

final class SubscriptionLoadListener implements InventoryQueryListener {
    final SMSActivity activity;

    SubscriptionLoadListener(SMSActivity sMSActivity) {
        this.activity = sMSActivity;
    }

    @Override
    public final void onQueryFinished(BillingResult result, Inventory skuDetails) {
        if (!result.isFailure()) {
            // Example: a description of "5,20" gives maxThreads 5 and maxNotesPerThread 20.
            String[] f = skuDetails.getSkuDetails("com_norlarel_tabtalk_sub_n1").getDescription().split(",");
            try {
                // If the second number is missing or bad, maxThreads is already updated when the
                // exception is caught.
                StickyNotesPanel.maxThreads = Integer.valueOf(f[0]);
                StickyNotesPanel.maxNotesPerThread = Integer.valueOf(f[1]);
            } catch (Exception ignore) {
                // a malformed value keeps the previous settings
            }

            if (skuDetails.getPurchase("com_norlarel_tabtalk_sub_all_year") != null) {
                SMSActivity.onSubscriptionUpdated();
                BuildFlags.allYearSubscribed = true;
            } else {
                BuildFlags.allYearSubscribed = false;
            }
        }
    }
}
