/*
 * Dialog button handler for the Help screen. Clicking it only cancels the dialog.
 */
package com.norlarel.tabtalk;

import android.content.DialogInterface;

final class HelpCancelClickListener implements DialogInterface.OnClickListener {
    final Help help;

    HelpCancelClickListener(final Help help) {
        this.help = help;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
