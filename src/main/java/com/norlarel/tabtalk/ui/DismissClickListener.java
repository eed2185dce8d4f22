/*
 * Closes the dialog on any button click: the dialog passed in is dismissed and nothing else is
 * done.
 */
package com.norlarel.tabtalk.ui;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
    final MessageListItem item;

    DismissClickListener(MessageListItem messagelistitem) {
        item = messagelistitem;
    }

    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
