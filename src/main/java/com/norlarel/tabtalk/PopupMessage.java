/*
 * Holds one popup message's fields, all final and set once by the constructor.
 */
package com.norlarel.tabtalk;

import android.content.Context;

/**
 * One message queued in the popup; picture is the picture file, or null.
 */
final class PopupMessage
{
	final String number, text, picture;
	final long time, threadId, messageId;

	PopupMessage(Context context, String number, String text, long time, long threadId, long msgId, String pic)
	{
		this.number = number;
		this.text = text;
		this.picture = pic;
		this.time = time;
		this.threadId = threadId;
		this.messageId = msgId;
	}
}
