/*
 * Handles the decline button of the sticky-notes purchase dialog by sending a StickyNotes
 * analytics event labelled StickyNotesBuyNoThanks; onClick does nothing more.
 */
package com.norlarel.tabtalk.ui;

import android.content.DialogInterface;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

final class BuyCancelListener implements android.content.DialogInterface.OnClickListener {
	final StickyNotesBuyDialogFragment fragment;

	BuyCancelListener(StickyNotesBuyDialogFragment stickynotesbuydialogfragment) {
		fragment = stickynotesbuydialogfragment;
	}

	public final void onClick(DialogInterface dialoginterface, int i) {
		EasyTracker.getInstance(fragment.getActivity()).send(MapBuilder.createEvent("StickyNotes", "StickyNotesBuy", "StickyNotesBuyNoThanks", null).build());
	}
}
