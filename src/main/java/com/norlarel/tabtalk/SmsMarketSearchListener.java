/*
 * Button handler that cancels its dialog and opens a store search for the publisher's apps through
 * a market: URI. If nothing can handle the intent, it shows a short toast. Either way, it then
 * exits through exitAndDisableRadios.
 */
package com.norlarel.tabtalk;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

final class SmsMarketSearchListener implements DialogInterface.OnClickListener {
    final SMSActivity activity;

    SmsMarketSearchListener(SMSActivity sMSActivity) {
        this.activity = sMSActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        Intent marketIntent = new Intent("android.intent.action.VIEW");
        marketIntent.setData(Uri.parse("market://search?q=pub:\"Acme Messenger\""));
        if (!SMSActivity.startActivitySafely(this.activity, marketIntent)) {
            // The literal 0 is Toast.LENGTH_SHORT.
            Toast.makeText(this.activity, R.string.error_opening_market, 0).show();
        }
        this.activity.exitAndDisableRadios();
    }
}
