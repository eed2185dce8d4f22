/*
 * An immutable value, filled in by the constructor: the stored message's URI as a string and the
 * two ids, all read directly as public final fields.
 */
package com.norlarel.tabtalk.event;

/**
 * An MMS that the phone has stored and is to send for the tablet: where it is stored, the phone's
 * log row, and the tablet's id of the message.
 */
public final class CallEventRequest
{
	public final String messageUri;
	public final long localId;
	public final long tabletId;

	public CallEventRequest(String messageUri, long localId, long tabletId)
	{
		this.messageUri = messageUri;
		this.localId = localId;
		this.tabletId = tabletId;
	}
}
