/*
 * Handler bound to ConvoActivity that turns message 43 into an MMS failure alert with Help and
 * Close buttons. Every other message goes to the default Handler behavior.
 */
package com.norlarel.tabtalk;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

final class MmsErrorHandler extends Handler {
    final ConvoActivity activity;

    /**
     * Uses the no-argument Handler constructor, so it must be created on a thread with a Looper,
     * and its messages are handled on that thread.
     */
    MmsErrorHandler(final ConvoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(final Message message) {
        switch (message.what) {
            case 43:
                new AlertDialog.Builder(activity).setMessage("On phones with Android 4.2, the MMS settings need to be manually entered in Tablet Talk. Click the help button for more info.")
                        .setCancelable(true)
                        .setTitle("Unable to send MMS").setPositiveButton("Help", new MmsHelpClickListener(this))
                        .setNegativeButton("Close", new MmsCancelClickListener(this)).show();
                break;
            default:
                super.handleMessage(message);
                break;
        }
    }


}
