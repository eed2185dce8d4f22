package com.norlarel.tabtalk.ui;

import android.app.Activity;
import android.content.Context;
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
	public final void a(final Bundle savedInstanceState) {
		super.a(savedInstanceState);
	}

	// Sets up the adapter once the list is available and loads all contacts.
	@Override
	public final void c(final Bundle savedInstanceState) {
		super.c(savedInstanceState);
		this.adapter = new ContactSearchAdapter(k(), this.listener);
		setListAdapter(this.adapter);

		// Lets focusable views inside list rows take focus.
		a().setItemsCanFocus(true);
		this.adapter.getFilter().filter(null);
	}

	// Starts analytics tracking for the activity.
	@Override
	public final void e() {
		super.e();
		com.google.analytics.tracking.android.p.a((Context) k()).a(k());
	}

	// Drops the cursor and stops analytics tracking.
	@Override
	public final void f() {
		super.f();
		// adapter stays null until c() has run, so f() and x() must check for it.
		if (this.adapter != null) {
			this.adapter.changeCursor((Cursor) null);
		}

		final com.google.analytics.tracking.android.p tracker =
				com.google.analytics.tracking.android.p.a((Context) k());
		k();
		tracker.a();
	}

	// Drops the cursor and releases the adapter.
	@Override
	public final void x() {
		super.x();
		if (this.adapter != null) {
			// The cursor is detached before the adapter is released.
			this.adapter.changeCursor((Cursor) null);
			this.adapter.release();
		}
	}
}
