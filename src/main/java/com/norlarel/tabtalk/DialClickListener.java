/*
 * Forwards a click to the adapter's listener as a secondary value, taking the string stored in the
 * clicked view's tag.
 */
package com.norlarel.tabtalk;

import android.view.View;

final class DialClickListener
        implements View.OnClickListener {
    final CallLogAdapter adapter;

    DialClickListener(CallLogAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View v) {
        // The view's tag must be a String, or this cast throws.
        String value = (String) v.getTag();
        this.adapter.listener.onSecondaryValue(value);
    }
}
