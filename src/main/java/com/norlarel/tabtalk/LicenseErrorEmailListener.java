/*
 * Dialog button that opens a chooser for sending a support email about a license error, then shuts
 * the app down through exitAndDisableRadios.
 */
package com.norlarel.tabtalk;

import android.content.DialogInterface;
import android.content.Intent;

final class LicenseErrorEmailListener implements DialogInterface.OnClickListener
{
	final SMSActivityPhone phone;
	private final String errorMessage;

	LicenseErrorEmailListener(SMSActivityPhone phone, String errorMessage)
	{
		this.phone = phone;
		this.errorMessage = errorMessage;
	}

	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.cancel();
		Intent intent = new Intent("android.intent.action.SEND");
		intent.addFlags(268435456).addFlags(1073741824);
		intent.setType("plain/text");
		intent.putExtra("android.intent.extra.EMAIL", new String[] { "support@app.example" });
		// The subject and the body both name the app version from resources and the stored error
		// text; the body puts five blank lines before that text.
		String str = new String("Tablet Talk v" + phone.getString(R.string.version) + " - License Error: " + this.errorMessage);
		intent.putExtra("android.intent.extra.SUBJECT", str);
		intent.putExtra("android.intent.extra.TEXT", new String("\n\n\n\n\nTablet Talk v" + phone.getString(R.string.version) + " - License Error: " + this.errorMessage));
		phone.startActivity(Intent.createChooser(intent, "Support"));
		// Exit runs right after the chooser is started, so the phone activity does not wait for
		// the email to be sent.
		phone.exitAndDisableRadios();
	}
}
