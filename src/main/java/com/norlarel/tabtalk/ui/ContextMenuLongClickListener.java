/*
 * Shows the clicked view's context menu on long press; the long click counts as handled only if
 * the menu was shown.
 */
package com.norlarel.tabtalk.ui;

import android.view.View;

final class ContextMenuLongClickListener implements View.OnLongClickListener {
    final MessageListItem item;

    ContextMenuLongClickListener(MessageListItem messagelistitem) {
        item = messagelistitem;
    }

    public final boolean onLongClick(View view) {
        return view.showContextMenu();
    }
}
