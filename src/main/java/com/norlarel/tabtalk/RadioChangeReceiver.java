/*
 * Maps a system Bluetooth state or Wi-Fi network broadcast to one change code and rebroadcasts it
 * only inside the app. Any other action or state leaves the code at 0 and sends nothing.
 */
package com.norlarel.tabtalk;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Tells the running service, through the local broadcast CON_CHANGE, when a radio comes up or
 * goes down: "change" is 1 Wi-Fi connected, 2 Wi-Fi disconnected, 3 Bluetooth on, 4 Bluetooth off.
 */
public final class RadioChangeReceiver extends BroadcastReceiver
{
	@Override
	public final void onReceive(Context context, Intent intent)
	{
		int change = 0;
		if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
			int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
			// Turning-on and turning-off states map to 0, so only the settled on and off states
			// are reported.
			change = state == BluetoothAdapter.STATE_ON ? 3 : state == BluetoothAdapter.STATE_OFF ? 4 : 0;
		} else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
			NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			// Missing network info, or an in-between state such as connecting, sends nothing.
			if (info != null && info.getState() == NetworkInfo.State.CONNECTED) {
				change = 1;
			} else if (info != null && info.getState() == NetworkInfo.State.DISCONNECTED) {
				change = 2;
			}
		}
		if (change != 0) {
			LocalBroadcastManager.getInstance(context).sendBroadcast(
					new Intent("com.norlarel.tabtalk.CON_CHANGE").putExtra("change", change));
		}
	}
}
