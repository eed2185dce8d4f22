/*
 * Logs an openDrawer event, then makes the drawer layout visible, opens the drawer on the panel's
 * gravity side and raises it above its siblings; visibility comes first because
 * DrawerClosedListener hides the layout on every close.
 */
package com.norlarel.tabtalk.stickynotes;

import android.view.View;

import com.google.analytics.tracking.android.MapBuilder;

/* package */ final class OpenDrawerListener
        implements View.OnClickListener {

    /* package */ final StickyNotesPanel panel;

    OpenDrawerListener(StickyNotesPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void onClick(View v) {
        panel.tracker.send(MapBuilder.createEvent("StickyNotes", "Click", "openDrawer", null).build());
        panel.drawerLayout.setVisibility(View.VISIBLE);
        panel.drawerLayout.openDrawer(panel.drawerGravity);
        panel.drawerLayout.bringToFront();
    }
}
