/*
 * On each SMS broadcast, reads the stored device type and the incoming fix flag, and forwards the
 * broadcast only when both allow it.
 */
package com.norlarel.tabtalk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norlarel.tabtalk.util.Preferences;

/**
 * Hands each SMS that the phone receives to ServicePhone, which forwards it to the tablet; only on
 * a phone, and while the incoming fix is on (else the service finds it in the SMS provider).
 */
public final class SmsReceiver extends BroadcastReceiver
{
	@Override
	public final void onReceive(Context context, Intent intent)
	{
		Preferences.init(context);
		if (Preferences.getType() == 2 && Preferences.incomingFix) {
			// new Intent(intent) copies the action, data and extras, so the service gets the
			// broadcast's message content; setClass makes it explicit.
			context.startService(new Intent(intent).setClass(context, ServicePhone.class));
		}
	}
}
