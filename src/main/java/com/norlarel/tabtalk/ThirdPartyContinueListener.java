/*
 * Handles the continue button: it ignores which dialog and button fired, and goes on with the mode
 * MainActivity already holds in layoutMode.
 */
package com.norlarel.tabtalk;

import android.content.DialogInterface;

/**
 * Continue past the warning about other SMS apps, into the chosen mode.
 */
final class ThirdPartyContinueListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    ThirdPartyContinueListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.proceedWithMode(activity.layoutMode);
    }
}
