/*
 * Stand-in for the calls of the platform's hidden telephony interface that the phone service
 * makes, and that the android-all jar does not hold: the phone's telephony is the host. Under
 * Robolectric this interface is loaded instead of the jar's (the tests' AppTest.Runner), so that
 * the calls reach the host's stand-in, com.android.phone.PhoneTelephony.
 */
package com.android.internal.telephony;

import android.os.IBinder;

/**
 * Unlike the platform's AIDL interface, it neither extends IInterface nor has a Stub.
 */
public interface ITelephony
{
	void silenceRinger();

	boolean answerRingingCall();

	boolean endCall();

	/** The service's binder, which the platform's TelephonyManager watches. */
	IBinder asBinder();
}
