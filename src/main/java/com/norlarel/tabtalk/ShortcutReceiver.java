/*
 * Turns a shortcut broadcast into a command for the service that IntentFactory picks for the
 * stored device type; the command travels as the "onStartCmd" extra of a started-service intent.
 */
package com.norlarel.tabtalk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.norlarel.tabtalk.util.IntentFactory;
import com.norlarel.tabtalk.util.Preferences;

/**
 * The launcher shortcuts' broadcast (ShortcutActivity): connects, over Bluetooth or Wi-Fi when
 * the shortcut names one (command 10), or shuts the service down (command 4).
 */
public final class ShortcutReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String type = intent.getStringExtra("com.tabtalk.intent.extra.SHORTCUT_TYPE");
		// getInstance runs with this context ahead of the static getType; its return value is
		// ignored.
		Preferences.getInstance(context);
		int deviceType = Preferences.getType();
		// Type 0 is the state before the app has been launched, as the toast tells the user, so no
		// service command is sent.
		if (deviceType == 0) {
			Toast.makeText(context, "Please launch Tablet Talk first", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent command = IntentFactory.create(context, deviceType);
		if ("com.tabtalk.intent.extra.DISABLE".equals(type)) {
			command.putExtra("onStartCmd", 4);
		} else {
			command.putExtra("onStartCmd", 10);
			// A type that matches neither start extra, null included, still sends command 10, only
			// without a conType extra.
			if ("com.tabtalk.intent.extra.START_BT".equals(type)) {
				command.putExtra("conType", 1);
			} else if ("com.tabtalk.intent.extra.START_WIFI".equals(type)) {
				command.putExtra("conType", 2);
			}
		}
		context.startService(command);
	}
}
