/*
 * Stand-in for the phone's telephony service (the "phone" system service) as far as the hidden
 * ITelephony calls that ServicePhone makes: Robolectric, this project's host, has no calls to
 * answer, end or silence. It keeps the requests in order, as the device would receive them. A run
 * or test registers it as the "phone" service.
 */
package com.android.phone;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

import com.android.internal.telephony.ITelephony;

import java.util.ArrayList;
import java.util.List;

public class PhoneTelephony implements ITelephony, IInterface
{
	private final Binder binder = new Binder();

	public PhoneTelephony()
	{
		binder.attachInterface(this, "com.android.internal.telephony.ITelephony");
	}
	private final List<String> requests = new ArrayList<String>();

	public synchronized List<String> getRequests()
	{
		return new ArrayList<String>(requests);
	}

	@Override
	public synchronized void silenceRinger()
	{
		requests.add("silence");
	}

	@Override
	public synchronized boolean answerRingingCall()
	{
		// Only records the request and always returns true; the platform's service acts on a real
		// ringing call.
		requests.add("answer");
		return true;
	}

	@Override
	public synchronized boolean endCall()
	{
		requests.add("end");
		return true;
	}

	@Override
	public IBinder asBinder()
	{
		return binder;
	}
}
