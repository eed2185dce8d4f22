/*
 * Binds each call-log row of one caller to type, date and duration text. newView caches the three
 * TextViews in a CallLogViewHolder tag so bindView does no lookups. The adapter starts with no
 * cursor, and its owner supplies one and later clears it with changeCursor.
 */
package com.norlarel.tabtalk;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public final class CallDetailsAdapter extends android.support.v4.widget.ResourceCursorAdapter {

    public CallDetailsAdapter(final Context context) {
        super(context, R.layout.call_log_details_item, null, 0);
    }

    /**
     * Splits the value into whole 60000 units and whole 1000 units of what is left. For example,
     * 125000 gives mins 2, and the remaining 5000 gives secs 5. 59999 gives mins 0 and secs 59.
     * The pair fills the format string.
     */
    private String formatDuration(long duration) {
        long mins = 0;
        if (duration >= 60000) {
            mins = duration / 60000;
            duration -= mins * 60000;
        }
        final long secs = duration / 1000;
        return mContext.getString(R.string.callDetailsDurationFormat, mins, secs);
    }

    @Override
    public final View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
        final View view = super.newView(context, cursor, parent);

        final CallLogViewHolder holder = new CallLogViewHolder();
        holder.typeText = (TextView) view.findViewById(R.id.type);
        holder.dateText = (TextView) view.findViewById(R.id.date);
        holder.durationText = (TextView) view.findViewById(R.id.duration);
        view.setTag(holder);

        return view;
    }

    @Override
    public final void bindView(final View view, final Context context, final Cursor cursor) {
        final CallLogViewHolder holder = (CallLogViewHolder) view.getTag();

        // Columns are looked up by name on every bind, so the cursor's column order does not
        // matter.
        final int callType = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE));
        final long duration;
        if (callType == CallLog.Calls.INCOMING_TYPE) {
            holder.typeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_call_incoming_holo_dark, 0, 0, 0);
            holder.typeText.setText("Incoming call");
            holder.durationText.setVisibility(View.VISIBLE);
            duration = cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DURATION));
            holder.durationText.setText(formatDuration(duration));
        } else if (callType == CallLog.Calls.OUTGOING_TYPE) {
            holder.typeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_call_outgoing_holo_dark, 0, 0, 0);
            holder.typeText.setText("Outgoing call");
            holder.durationText.setVisibility(View.VISIBLE);
            duration = cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DURATION));
            holder.durationText.setText(formatDuration(duration));
        } else {
            holder.typeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_call_missed_holo_dark, 0, 0, 0);
            holder.typeText.setText("Missed call");
            holder.durationText.setVisibility(View.GONE);
        }

        final long time = cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE));

        // MINUTE_IN_MILLIS is the smallest step the relative part of the text shows.
        final CharSequence dateText = DateUtils.getRelativeDateTimeString(context, time, DateUtils.MINUTE_IN_MILLIS, 0, DateUtils.FORMAT_ABBREV_RELATIVE);
        holder.dateText.setText(dateText);
    }
}
