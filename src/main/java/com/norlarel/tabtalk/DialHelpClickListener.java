/*
 * Dialog button handler that dismisses the dialog, then starts the Help activity with no extras
 * from DialActivity's context.
 */
package com.norlarel.tabtalk;

import android.content.DialogInterface;
import android.content.Intent;

final class DialHelpClickListener implements DialogInterface.OnClickListener {
    final DialActivity activity;

    DialHelpClickListener(DialActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.startActivity(new Intent(activity, Help.class));
    }
}
