/*
 * Dialog button that opens a market search for the publisher's apps, shows a toast if that fails,
 * and then exits through exitAndDisableRadios.
 */
package com.norlarel.tabtalk;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

final class MarketSearchListener implements DialogInterface.OnClickListener
{
	final SMSActivityPhone phone;
	MarketSearchListener(SMSActivityPhone phone) { this.phone = phone; }

	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.cancel();
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.setData(Uri.parse("market://search?q=pub:\"Example Publisher\""));
		// A false result shows the error_open_market toast; the exit below runs either way.
		if (!SMSActivity.startActivitySafely(phone, intent)) {
			Toast.makeText(phone, phone.getString(R.string.error_open_market), Toast.LENGTH_SHORT).show();
		}
		phone.exitAndDisableRadios();
	}
}
