/*
 * Per-row cache of a call-log row's views. It is created in CallLogAdapter.newView and stored as
 * the row's tag for reuse in bindView.
 */
package com.norlarel.tabtalk;

import android.view.View;
import android.widget.ImageButton;
import android.widget.QuickContactBadge;
import android.widget.TextView;

final class DialerRowViews {
    public View view;
    public QuickContactBadge badge;
    public TextView primaryText;
    public TextView secondaryText;
    public TextView tertiaryText;
    public ImageButton callButton;
}
