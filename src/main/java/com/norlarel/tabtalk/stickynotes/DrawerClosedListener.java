/*
 * When the drawer finishes closing, hides the whole drawer layout and logs a closedDrawer event;
 * OpenDrawerListener makes the layout visible again before it opens the drawer.
 */
package com.norlarel.tabtalk.stickynotes;

import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.google.analytics.tracking.android.MapBuilder;

/* package */ final class DrawerClosedListener
        extends DrawerLayout.SimpleDrawerListener {

    /* package */ final StickyNotesPanel panel;

    DrawerClosedListener(StickyNotesPanel panel) {
        this.panel = panel;
    }

    // Called when the drawer has been closed.
    @Override
    public final void onDrawerClosed(View drawerView) {
        panel.drawerLayout.setVisibility(View.GONE);
        panel.tracker.send(MapBuilder.createEvent("StickyNotes", "Click", "closedDrawer", null).build());
    }
}
