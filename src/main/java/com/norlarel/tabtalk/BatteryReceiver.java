/*
 * A broadcast receiver that holds the ServicePhone it was made for and, whatever intent arrives,
 * has it send the battery level; which broadcasts reach it is set where it is registered.
 */
package com.norlarel.tabtalk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Sends the phone's battery level to the tablet when the battery runs low or recovers, or the
 * charger is plugged in or out.
 */
final class BatteryReceiver extends BroadcastReceiver
{
	final ServicePhone phone;

	BatteryReceiver(ServicePhone phone)
	{
		this.phone = phone;
	}

	@Override
	public final void onReceive(Context context, Intent intent)
	{
		phone.sendBatteryLevel();
	}
}
