/*
 * Plain holder for the type, date and duration text views of one call-log entry.
 */
package com.norlarel.tabtalk;

import android.widget.TextView;

final class CallLogViewHolder {
    public TextView typeText;
    public TextView dateText;
    public TextView durationText;
}
