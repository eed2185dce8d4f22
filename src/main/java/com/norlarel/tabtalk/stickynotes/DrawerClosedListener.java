package com.norlarel.tabtalk.stickynotes;

import android.support.v4.widget.k;
import android.view.View;

import com.google.analytics.tracking.android.av;

/* package */ final class DrawerClosedListener
        extends k {

    /* package */ final StickyNotesPanel panel;

    DrawerClosedListener(StickyNotesPanel panel) {
        this.panel = panel;
    }

    // Called when the drawer has been closed.
    @Override
    public final void a() {
        // The layout is set GONE on each close so it stops covering the screen. OpenDrawerListener
        // makes it visible again.
        panel.drawerLayout.setVisibility(View.GONE);
        panel.tracker.a(av.a("StickyNotes", "Click", "closedDrawer", null).a());
    }
}
