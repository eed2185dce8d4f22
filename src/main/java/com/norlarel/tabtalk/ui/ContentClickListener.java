/*
 * Forwards a click on a message's content to the owning item's openLinks.
 */
package com.norlarel.tabtalk.ui;

import android.view.View;

final class ContentClickListener implements View.OnClickListener {
    final MessageListItem item;

    ContentClickListener(MessageListItem messagelistitem) {
        item = messagelistitem;
    }

    public final void onClick(View view) {
        item.openLinks();
    }
}
