/*
 * Handles the result of a purchase flow. A cancelled purchase is ignored, and a failure shows an
 * error alert fragment. Any other result calls SMSActivity.onSubscriptionUpdated. When
 * BuildFlags.purchaseStarted is set and the purchased SKU is com_norlarel_tabtalk_sub_all_year, it
 * also shows a thank-you alert and sets StickyNotesPanel.unlimitedNotes.
 */
package com.norlarel.tabtalk;

import com.norlarel.tabtalk.stickynotes.StickyNotesPanel;
import com.norlarel.tabtalk.ui.AlertMessage;
import com.tribalwire.utils.BillingResult;
import com.tribalwire.utils.BuildFlags;
import com.tribalwire.utils.LicenseCallback;
import com.tribalwire.utils.Purchase;

final class SmsPurchaseResultListener implements LicenseCallback {
    final SMSActivity activity;

    SmsPurchaseResultListener(SMSActivity sMSActivity) {
        this.activity = sMSActivity;
    }

    @Override
    public final void onPurchaseFinished(BillingResult result, Purchase purchase) {
        if (!result.isCancelled()) {
            if (result.isFailure()) {
                // The tag names the alert fragment within the activity's FragmentManager.
                AlertMessage
                    .newInstance(R.string.business_extension_package_error_title_label, R.string.business_extension_package_error_message_label,
                            R.string.business_extension_package_error_ok_label)
                    .show(this.activity.getFragmentManager(), "error_purchasing");
                SMSActivity.doNothing();
                return;
            }
            SMSActivity.onSubscriptionUpdated();
            // purchase is dereferenced only after failures have returned, and only when
            // purchaseStarted is set; that case needs a non-null Purchase.
            if (BuildFlags.purchaseStarted && purchase.getSku().equals("com_norlarel_tabtalk_sub_all_year")) {
                AlertMessage
                    .newInstance(R.string.business_extension_package_thank_you_title_label, R.string.business_extension_package_thank_you_message_label,
                            R.string.business_extension_package_thank_you_ok_label)
                    .show(this.activity.getFragmentManager(), "thank_you");
                StickyNotesPanel.unlimitedNotes = true;
                SMSActivity.doNothing();
            }
        }
    }
}
