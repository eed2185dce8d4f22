/*
 * Forwards a click to the panel as a REMOVE action, which deletes the checked notes or shows a
 * warning toast when none are checked.
 */
package com.norlarel.tabtalk.stickynotes;

import android.view.View;

/* package */ final class RemoveClickListener
        implements View.OnClickListener {

    /* package */ final StickyNotesPanel panel;

    RemoveClickListener(StickyNotesPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void onClick(View v) {
        panel.performAction(panel.activity, StickyNotesAction.REMOVE, null);
    }
}
