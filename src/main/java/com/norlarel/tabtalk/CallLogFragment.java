/*
 * A list fragment that takes a fresh calls cursor from MessageDatabase on each start and clears it
 * on stop. It passes the adapter's two row callbacks to its host, which must be a DialActivity.
 */
package com.norlarel.tabtalk;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;

import com.norlarel.tabtalk.util.MessageDatabase;

/**
 * The dialer's call log page: the calls from MessageDatabase. A caller's row opens the caller's
 * calls, the call button calls back.
 */
public class CallLogFragment extends ListFragment implements ValueListener {

	public static CallLogFragment newInstance() {
		return new CallLogFragment();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setListAdapter(new CallLogAdapter(getActivity(), this));
	}

	@Override
	public void onStart() {
		super.onStart();
		((CallLogAdapter) getListAdapter()).changeCursor(MessageDatabase.getInstance().getCalls());
	}

	@Override
	public void onStop() {
		// changeCursor closes the cursor it replaces, so the null swap releases the query while
		// the page is hidden.
		super.onStop();
		((CallLogAdapter) getListAdapter()).changeCursor((Cursor) null);
	}

	@Override
	public void onPrimaryValue(String number) {
		((DialActivity) getActivity()).showDetails(number);
	}

	@Override
	public void onSecondaryValue(String number) {
		((DialActivity) getActivity()).placeCall(number);
	}
}
