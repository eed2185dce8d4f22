/*
 * Handles the outcome of a subscription purchase started from ConvoActivity. A cancelled purchase
 * is ignored, a failure shows an error alert and returns, and any other result tells SMSActivity
 * that the subscription changed.
 */
package com.norlarel.tabtalk;

import com.norlarel.tabtalk.stickynotes.StickyNotesPanel;
import com.norlarel.tabtalk.ui.AlertMessage;
import com.tribalwire.utils.BillingHelper;
import com.tribalwire.utils.BillingResult;
import com.tribalwire.utils.Purchase;
import com.tribalwire.utils.PurchaseFinishedListener;

final class PurchaseResultListener implements PurchaseFinishedListener {
    final ConvoActivity activity;

    PurchaseResultListener(final ConvoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPurchaseFinished(BillingResult result, Purchase purchase) {
        if (result.isCancelled()) {
            return;
        }
        // This check comes after the cancellation check, so a cancelled result never shows the
        // error alert.
        if (result.isFailure()) {
            AlertMessage.newInstance(R.string.business_extension_package_error_title_label, R.string.business_extension_package_error_message_label, R.string.business_extension_package_error_ok_label).show(activity.getFragmentManager(), "error_purchasing");
            SMSActivity.doNothing();
            return;
        }
        SMSActivity.onSubscriptionUpdated();

        // The thank-you alert and the lifted note limit happen only when subscriptions are enabled
        // and the purchase has exactly the SKU compared here. unlimitedNotes is a static flag, so
        // it applies to every StickyNotesPanel in the process.
        if (BillingHelper.subscriptionsEnabled) {
            if (purchase.getSku().equals("com_norlarel_tabtalk_sub_all_year")) {
                AlertMessage.newInstance(R.string.business_extension_package_thank_you_title_label, R.string.business_extension_package_thank_you_message_label, R.string.business_extension_package_thank_you_ok_label).show(activity.getFragmentManager(), "thank_you");
                StickyNotesPanel.unlimitedNotes = true;
                SMSActivity.doNothing();
            }
        }
    }
}
