/*
 * Save button of the add-note dialog: it sends a StickyNotesAddNewOK analytics event, then hands
 * the EditText's current text to the fragment's NoteListener if one is set. The event is sent even
 * when no listener is there to receive the note.
 */
package com.norlarel.tabtalk.ui;

import android.content.DialogInterface;
import android.widget.EditText;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

final class NewNoteSaveListener implements android.content.DialogInterface.OnClickListener {
	private final EditText noteText;
	final StickyNotesAddNewNotesDialogFragment fragment;

	NewNoteSaveListener(StickyNotesAddNewNotesDialogFragment stickynotesaddnewnotesdialogfragment, EditText edittext) {
		fragment = stickynotesaddnewnotesdialogfragment;
		noteText = edittext;
	}

	public final void onClick(DialogInterface dialoginterface, int i) {
		EasyTracker.getInstance(fragment.getActivity()).send(MapBuilder.createEvent("StickyNotes", "StickyNotesAddNew", "StickyNotesAddNewOK", null).build());
		if (fragment.listener != null)
			fragment.listener.onNoteSaved(noteText.getText().toString());
	}
}
