/*
 * Click handler that only hides the call-log contact details panel of its fragment. Nothing else
 * is reloaded or changed.
 */
package com.norlarel.tabtalk;

import android.view.View;

final class CallLogRefreshClickListener implements View.OnClickListener {
    final DialActivity.CallLogContactDetailsFragment fragment;

    CallLogRefreshClickListener(DialActivity.CallLogContactDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.hideDetails();
    }
}
