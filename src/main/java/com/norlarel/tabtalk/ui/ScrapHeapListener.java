/*
 * Recycler listener for the message list: a MessageListItem view moved to the scrap heap is
 * unbound, and other views are left alone.
 */
package com.norlarel.tabtalk.ui;

import android.view.View;
import android.widget.AbsListView;

final class ScrapHeapListener implements AbsListView.RecyclerListener {
    final MessageCursorAdapter adapter;

    ScrapHeapListener(MessageCursorAdapter messagecursoradapter) {
        adapter = messagecursoradapter;
    }

    public final void onMovedToScrapHeap(View view) {
        if (view instanceof MessageListItem)
            ((MessageListItem)view).unbind();
    }
}
