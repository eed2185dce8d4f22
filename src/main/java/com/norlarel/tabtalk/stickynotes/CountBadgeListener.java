/*
 * Shows the note count reported by the cursor adapter in the listBadgeCount view of the panel's
 * root layout, looking that view up again on every change.
 */
package com.norlarel.tabtalk.stickynotes;

import android.widget.TextView;

import com.norlarel.tabtalk.R;
import com.norlarel.tabtalk.data.stickynotes.CountListener;

/* package */ final class CountBadgeListener
        implements CountListener {

    /* package */ final StickyNotesPanel panel;

    CountBadgeListener(StickyNotesPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void onCountChanged(int count) {
        TextView newCount = (TextView) panel.rootView.
                findViewById(R.id.listBadgeCount);
        newCount.setText(String.valueOf(count));
    }
}
