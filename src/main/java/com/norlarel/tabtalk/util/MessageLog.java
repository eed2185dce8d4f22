/*
 * One shared instance with no state of its own. It forwards deleting an entry or clearing
 * everything to MessageDatabase.
 */
package com.norlarel.tabtalk.util;

/**
 * The phone's log of the messages it relayed, which MessageDatabase keeps.
 */
public final class MessageLog
{
	private static final MessageLog instance = new MessageLog();

	public static MessageLog getInstance()
	{
		return instance;
	}

	public void deleteEntry(long id)
	{
		MessageDatabase.getInstance().deleteMessage(id);
	}

	public void clear()
	{
		MessageDatabase.getInstance().clearAll();
	}
}
