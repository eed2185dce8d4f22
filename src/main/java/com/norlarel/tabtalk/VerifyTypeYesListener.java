/*
 * Handles the yes button of the device type question: layoutMode and the stored type stay as they
 * are, and the flow goes straight to MainActivity.checkConflictingApps.
 */
package com.norlarel.tabtalk;

import android.content.DialogInterface;

/**
 * Yes: the detected type is right, so other SMS apps are checked next.
 */
final class VerifyTypeYesListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    VerifyTypeYesListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MainActivity.checkConflictingApps(activity);
    }
}
