/*
 * Opens the add-note dialog when its view is clicked, passing an AddNoteCallback built on this
 * listener so the saved text reaches the shared panel through its panel field.
 */
package com.norlarel.tabtalk.stickynotes;

import android.view.View;

import com.norlarel.tabtalk.ui.StickyNotesAddNewNotesDialogFragment;

/* package */ final class AddClickListener
        implements View.OnClickListener {

    /* package */ final StickyNotesPanel panel;

    AddClickListener(StickyNotesPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void onClick(View v) {
        StickyNotesAddNewNotesDialogFragment popup =
                new StickyNotesAddNewNotesDialogFragment(new AddNoteCallback(this));
        popup.show(panel.activity.getFragmentManager(), "dialog");
    }
}
