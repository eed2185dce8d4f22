/*
 * Button handler for a license-error dialog. It cancels the dialog, then opens a chooser for an
 * email to support whose subject and body both carry the error detail given at construction. Last,
 * it leaves the app through SMSActivity.exitAndDisableRadios.
 */
package com.norlarel.tabtalk;

import android.content.DialogInterface;
import android.content.Intent;

final class LicenseErrorMailListener implements DialogInterface.OnClickListener {
    final SMSActivity activity;
    private final String detail;

    LicenseErrorMailListener(SMSActivity sMSActivity, String str) {
        this.activity = sMSActivity;
        this.detail = str;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        Intent sendIntent = new Intent("android.intent.action.SEND");
        // NEW_TASK lets the chooser start as its own task, and NO_HISTORY keeps it out of the
        // history stack once the user leaves it.
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        sendIntent.setType("plain/text");
        sendIntent.putExtra("android.intent.extra.EMAIL", new String[]{"support@helpdesk.example"});
        sendIntent.putExtra("android.intent.extra.SUBJECT", new String("Acme Messenger v1.9.9 - License Error: " + this.detail));
        sendIntent.putExtra("android.intent.extra.TEXT", new String("\n\n\n\n\nAcme Messenger v1.9.9 - License Error: " + this.detail));
        this.activity.startActivity(Intent.createChooser(sendIntent, "Support"));
        this.activity.exitAndDisableRadios();
    }
}
