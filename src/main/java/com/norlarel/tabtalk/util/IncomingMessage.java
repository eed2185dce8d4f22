/*
 * A plain holder with public fields and no logic; callers fill it from what the phone sends and
 * read it when storing or showing a message.
 */
package com.norlarel.tabtalk.util;

/**
 * One message as the phone sends it to the tablet, and as the tablet stores and shows it.
 */
public final class IncomingMessage
{
	public String address;
	public String name;
	public String body;
	public long date;
	/** The message type (1 received, 2 sent, ...). */
	public int type;
	/** The delivery status stored with the message. */
	public int box;
	public long threadId;
	public long messageId;
	public String attachmentName;
}
