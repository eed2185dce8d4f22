package com.norlarel.tabtalk;

import android.content.Context;

/**
 * One message queued in the popup: a number, b text, c picture file (or null), d time,
 * e thread id, f message id.
 */
final class PopupMessage
{
	final String a, b, c;
	final long d, e, f;

	PopupMessage(Context context, String number, String text, long time, long threadId, long msgId, String pic)
	{
		a = number;
		b = text;
		c = pic;
		d = time;
		e = threadId;
		f = msgId;
	}
}
