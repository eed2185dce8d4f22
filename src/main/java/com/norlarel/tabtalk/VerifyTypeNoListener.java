/*
 * Handles the no button of the device type question by switching layoutMode to the other type,
 * storing it, and then running the conflicting-app check.
 */
package com.norlarel.tabtalk;

import android.content.DialogInterface;

import com.norlarel.tabtalk.util.Preferences;

/**
 * No: the device is the other type, which is stored before other SMS apps are checked.
 */
final class VerifyTypeNoListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    VerifyTypeNoListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Swaps 1 and 2, so 1 gives 2 and 2 gives 1; any other value, such as 0, becomes 1.
        activity.layoutMode = activity.layoutMode == 1 ? 2 : 1;
        Preferences.getInstance(activity);
        Preferences.setType(activity.layoutMode);
        MainActivity.checkConflictingApps(activity);
    }
}
