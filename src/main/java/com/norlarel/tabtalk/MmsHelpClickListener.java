/*
 * Help button handler for the MMS error dialog. It opens the Help activity with extra "file" set
 * to "mms" from the handler's ConvoActivity, then cancels the dialog.
 */
package com.norlarel.tabtalk;

import android.content.DialogInterface;
import android.content.Intent;

final class MmsHelpClickListener implements DialogInterface.OnClickListener {
    final MmsErrorHandler handler;

    MmsHelpClickListener(final MmsErrorHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        final Intent intent = new Intent(handler.activity, Help.class).putExtra("file", "mms");
        handler.activity.startActivity(intent);
        dialog.cancel();
    }
}
