/*
 * On a dial-button click, passes the phone number in the button's tag to the adapter callback's
 * onNameSelected.
 */
package com.norlarel.tabtalk.ui;

import android.view.View;

final class DialClickListener implements View.OnClickListener {
	final ContactSearchAdapter adapter;

	DialClickListener(ContactSearchAdapter contactsearchadapter) {
		adapter = contactsearchadapter;
	}

	public final void onClick(View view) {
		String s = (String)view.getTag();
		adapter.callback.onNameSelected(s);
	}
}
