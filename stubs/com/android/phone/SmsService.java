/*
 * Stand-in for the phone's SMS service (the "isms" system service), which Robolectric, this
 * project's host, does not run. SmsManager asks it which subscription sends; it answers with the
 * phone's default SMS subscription. The sending itself is the host's (Robolectric records it). A
 * run or test registers it as the "isms" service.
 */
package com.android.phone;

import android.os.Binder;
import android.os.IBinder;
import android.telephony.SubscriptionManager;

import com.android.internal.telephony.ISms;

/**
 * All other ISms calls keep Default's empty answers: zero, false or null.
 */
public class SmsService extends ISms.Default
{
	private final Binder binder = new Binder();

	@Override
	public IBinder asBinder()
	{
		return binder;
	}

	@Override
	public int getPreferredSmsSubscription()
	{
		return SubscriptionManager.getDefaultSmsSubscriptionId();
	}
}
