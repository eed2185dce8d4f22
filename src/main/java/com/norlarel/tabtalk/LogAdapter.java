/*
 * Fills each log row from the cursor by column position; the adapter starts with no cursor until
 * its owner supplies one.
 */
package com.norlarel.tabtalk;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.View;
import android.widget.TextView;

import com.norlarel.tabtalk.util.AttachmentUtil;

/**
 * The phone's log: each message it relayed (columns _id, number, text, date, type), with the
 * direction, number and time above its text.
 */
public final class LogAdapter extends ResourceCursorAdapter
{
	public LogAdapter(Context context)
	{
		super(context, R.layout.log_item, null, 0);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor)
	{
		// Type 2 reads "From " and every other type reads "To ". For example, number 123 with type
		// 2 shows "From 123, " followed by the formatted date.
		String direction = cursor.getInt(4) == 2 ? "From " : "To ";
		((TextView) view.findViewById(R.id.log_number)).setText(direction + cursor.getString(1) + ", "
				+ AttachmentUtil.formatDate(context, cursor.getLong(3)));
		((TextView) view.findViewById(R.id.log_text)).setText(cursor.getString(2));
	}
}
