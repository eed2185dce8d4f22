/*
 * Forwards a click to the adapter's listener as a primary value, taking the string stored in the
 * clicked view's tag.
 */
package com.norlarel.tabtalk;

import android.view.View;

final class PrimaryClickListener
        implements View.OnClickListener {
    final CallLogAdapter adapter;

    PrimaryClickListener(CallLogAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View v) {
        // The view's tag must be a String, or this cast throws.
        String value = (String) v.getTag();
        this.adapter.listener.onPrimaryValue(value);
    }
}
