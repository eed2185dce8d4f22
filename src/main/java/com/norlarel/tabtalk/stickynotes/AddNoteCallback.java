/*
 * Receives text saved in the add-note dialog, records it in the panel's pendingArgs bundle and
 * runs ADD, which reads the thread id from that same bundle.
 */
package com.norlarel.tabtalk.stickynotes;

/* package */ final class AddNoteCallback
        implements com.norlarel.tabtalk.ui.NoteListener {

    /* package */ final AddClickListener owner;

    AddNoteCallback(AddClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onNoteSaved(String text) {
        // Written before the empty check, so even empty text replaces the bundle's previous
        // values.
        owner.panel.pendingArgs.putString("extra_notes", "note");
        owner.panel.pendingArgs.putString("description", text);
        if (!text.isEmpty()) {
            owner.panel.performAction(owner.panel.activity, StickyNotesAction.ADD,
                    owner.panel.pendingArgs);
        }
    }
}
