package com.norlarel.tabtalk.event;

/**
 * Told by CallEventTracker what happens to the phone's messages.
 */
public interface PhoneEventListener
{
	/** A message that the phone received (address, body, date). */
	void onIncomingMessage(String address, String body, long date);

	/** A message that was sent on the phone itself (address, body, date). */
	void onOutgoingMessage(String address, String body, long date);

	/** A message sent for the tablet could not be handed to the radio (phone id, tablet id, date). */
	void onOutgoingCall(long phoneId, long tabletId, long date);

	/** A message with an attachment (address, to, body, date, attachment, content type). */
	void onSmsSend(String address, String to, String body, long date, String attachment, String contentType);
}
