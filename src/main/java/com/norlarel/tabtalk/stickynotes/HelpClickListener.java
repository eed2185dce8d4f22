/*
 * Forwards a click to the panel as a HELP action, which shows the help alert and logs the action
 * name.
 */
package com.norlarel.tabtalk.stickynotes;

import android.view.View;

/* package */ final class HelpClickListener
        implements View.OnClickListener {

    /* package */ final StickyNotesPanel panel;

    HelpClickListener(StickyNotesPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void onClick(View v) {
        panel.performAction(panel.activity, StickyNotesAction.HELP, null);
    }
}
