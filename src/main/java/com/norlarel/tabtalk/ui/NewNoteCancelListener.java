/*
 * Cancel button of the add-note dialog: it sends a StickyNotesAddNewNoThanks analytics event, then
 * cancels the fragment's dialog. No note reaches the listener on this path.
 */
package com.norlarel.tabtalk.ui;

import android.content.DialogInterface;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

final class NewNoteCancelListener implements DialogInterface.OnClickListener {
	final StickyNotesAddNewNotesDialogFragment fragment;

	NewNoteCancelListener(StickyNotesAddNewNotesDialogFragment stickynotesaddnewnotesdialogfragment) {
		fragment = stickynotesaddnewnotesdialogfragment;
	}

	public final void onClick(DialogInterface dialoginterface, int i) {
		EasyTracker.getInstance(fragment.getActivity()).send(MapBuilder.createEvent("StickyNotes", "StickyNotesAddNew", "StickyNotesAddNewNoThanks", null).build());
		fragment.getDialog().cancel();
	}
}
