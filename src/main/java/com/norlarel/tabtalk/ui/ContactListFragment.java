package com.norlarel.tabtalk.ui;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;

/**
 * <p>
 * Lists the contacts with a filterable adapter and passes contact clicks
 * to the hosting activity.
 * </p>
 */
public class ContactListFragment extends ListFragment {

	private ContactSearchAdapter adapter;
	private ConvoSelectionListener listener;

    public static ContactListFragment newInstance() {
        return new ContactListFragment();
    }

	@Override
	public final void onAttach(final Activity activity) {
		super.onAttach(activity);
		// The host activity must implement ConvoSelectionListener; otherwise the cast failure is
		// rethrown with the activity's name.
		try {
			this.listener = (ConvoSelectionListener) activity;
		} catch (final ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement ContactClickListener");
		}
	}

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	// Sets up the adapter once the list is available and loads all contacts.
	@Override
	public final void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.adapter = new ContactSearchAdapter(getActivity(), this.listener);
		setListAdapter(this.adapter);

		// Lets focusable views inside list rows take focus.
		getListView().setItemsCanFocus(true);
		this.adapter.getFilter().filter(null);
	}

	// Reloads the contacts that onStop dropped, and starts analytics tracking for the activity.
	@Override
	public final void onStart() {
		super.onStart();
		if (this.adapter != null) {
			this.adapter.getFilter().filter(null);
		}
		com.google.analytics.tracking.android.EasyTracker.getInstance(getActivity()).activityStart(getActivity());
	}

	// Drops the cursor and stops analytics tracking.
	@Override
	public final void onStop() {
		super.onStop();
		// adapter stays null until c() has run, so f() and x() must check for it.
		if (this.adapter != null) {
			this.adapter.changeCursor((Cursor) null);
		}

		final com.google.analytics.tracking.android.EasyTracker tracker =
				com.google.analytics.tracking.android.EasyTracker.getInstance(getActivity());
		getActivity();
		tracker.activityStop(getActivity());
	}

	// Drops the cursor and releases the adapter.
	@Override
	public final void onDestroy() {
		super.onDestroy();
		if (this.adapter != null) {
			// The cursor is detached before the adapter is released.
			this.adapter.changeCursor((Cursor) null);
			this.adapter.release();
		}
	}
}
