/*
 * Forwards a click to the panel as an INLINE action, which copies the checked notes into the text
 * editor.
 */
package com.norlarel.tabtalk.stickynotes;

import android.view.View;

/* package */ final class InlineClickListener
        implements View.OnClickListener {

    /* package */ final StickyNotesPanel panel;

    InlineClickListener(StickyNotesPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void onClick(View v) {
        panel.performAction(panel.activity, StickyNotesAction.INLINE, null);
    }
}
