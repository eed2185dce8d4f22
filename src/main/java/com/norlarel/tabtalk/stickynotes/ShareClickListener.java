/*
 * Forwards a click to the panel as a SHARE action, which sends the checked notes through a system
 * share chooser.
 */
package com.norlarel.tabtalk.stickynotes;

import android.view.View;

/* package */ final class ShareClickListener
        implements View.OnClickListener {

    /* package */ final StickyNotesPanel panel;

    ShareClickListener(StickyNotesPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void onClick(View v) {
        panel.performAction(panel.activity, StickyNotesAction.SHARE, null);
    }
}
