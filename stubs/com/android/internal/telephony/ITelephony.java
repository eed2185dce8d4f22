/*
 * Stand-in for the calls of the platform's hidden telephony interface that the phone service
 * makes, and that the android-all jar does not hold: the phone's telephony is the host.
 */
package com.android.internal.telephony;

public interface ITelephony
{
	void silenceRinger();

	boolean answerRingingCall();

	boolean endCall();
}
