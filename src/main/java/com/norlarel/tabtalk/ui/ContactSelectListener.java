/*
 * On a row click, passes the raw phone number that ContactSearchAdapter.bindView stored in the
 * row's tag to the adapter's callback as a selected number.
 */
package com.norlarel.tabtalk.ui;

import android.view.View;

final class ContactSelectListener implements View.OnClickListener {
	final ContactSearchAdapter adapter;

	ContactSelectListener(ContactSearchAdapter contactsearchadapter) {
		adapter = contactsearchadapter;
	}

	public final void onClick(View view) {
		String s = (String)view.getTag();
		adapter.callback.onNumberSelected(s);
	}
}
