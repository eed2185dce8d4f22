/*
 * A button listener for the changelog dialog that dismisses whichever dialog reports the click,
 * whatever button was pressed.
 */
package com.norlarel.tabtalk;

import android.content.DialogInterface;

/**
 * Closes the list of changes.
 */
final class ChangelogOkayListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    ChangelogOkayListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
