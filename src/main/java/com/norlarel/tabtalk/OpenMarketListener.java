/*
 * Button handler on the About screen that opens this app's store page through a market: URI. When
 * the launch helper reports that nothing could start the intent, a short toast says so. The dialog
 * is cancelled either way.
 */
package com.norlarel.tabtalk;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

final class OpenMarketListener implements DialogInterface.OnClickListener {
    final About about;

    OpenMarketListener(About about) {
        this.about = about;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        Intent marketIntent = new Intent("android.intent.action.VIEW");
        marketIntent.setData(Uri.parse("market://details?id=com.norlarel.tabtalk"));
        if (!SMSActivity.startActivitySafely(this.about, marketIntent)) {
            Toast.makeText(this.about, "Error opening Market: it appears not to be on this device", Toast.LENGTH_SHORT).show();
        }
        dialog.cancel();
    }
}
