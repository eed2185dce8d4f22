/*
 * Handles the accept button of the sticky-notes purchase dialog: it records a StickyNotesBuyTry
 * analytics event, then starts the yearly subscription purchase through the fragment's purchase
 * handler.
 */
package com.norlarel.tabtalk.ui;

import android.content.DialogInterface;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

final class BuySubscriptionListener implements android.content.DialogInterface.OnClickListener {
	final StickyNotesBuyDialogFragment fragment;

	BuySubscriptionListener(StickyNotesBuyDialogFragment stickynotesbuydialogfragment) {
		fragment = stickynotesbuydialogfragment;
	}

	public final void onClick(DialogInterface dialoginterface, int i) {
		EasyTracker.getInstance(fragment.getActivity()).send(MapBuilder.createEvent("StickyNotes", "StickyNotesBuy", "StickyNotesBuyTry", null).build());
		// Checked only when assertions are enabled at run time.
		assert fragment.getActivity() != null;
		// Passes the "subs" item type, the handler's license callback for the result and an empty
		// extra string.
		fragment.purchaseHandler.getLicenseChecker().launchPurchaseFlow(fragment.getActivity(), "com_norlarel_tabtalk_sub_all_year", "subs", fragment.purchaseHandler.getLicenseCallback(), "");
	}
}
