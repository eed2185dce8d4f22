/*
 * Click handler on a call-log contact's details: it hides the details panel first, then asks the
 * hosting DialActivity to call the contact's number, so the fragment must be attached to a
 * DialActivity.
 */
package com.norlarel.tabtalk;

import android.view.View;

final class CallLogDialClickListener implements View.OnClickListener {
    final DialActivity.CallLogContactDetailsFragment fragment;

    CallLogDialClickListener(DialActivity.CallLogContactDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        this.fragment.hideDetails();
        ((DialActivity) fragment.getActivity()).placeCall(fragment.contact.getNumber());
    }
}
