package com.norlarel.tabtalk;

import android.view.View;

final class PrimaryClickListener
        implements View.OnClickListener {
    final CallLogAdapter2 adapter;

    PrimaryClickListener(CallLogAdapter2 adpt) {
        this.adapter = adpt;
    }

    @Override
    public final void onClick(View v) {
        String value = (String) v.getTag();
        this.adapter.listener.onPrimaryValue(value);
    }
}
