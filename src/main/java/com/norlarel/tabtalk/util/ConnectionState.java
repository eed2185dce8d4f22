/*
 * Holds the connection state and a connected flag in one process-wide instance. init must create
 * it before any other static method runs, because each of them locks on it. setState stores the
 * new value in the "state" preferences file and broadcasts it, together with the default
 * connection type, for widgets. It then has CallManager disconnect when the state becomes 0 or
 * leaves 3.
 */
package com.norlarel.tabtalk.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public final class ConnectionState {
	private static ConnectionState instance;
	
	private final Context appContext;
	
	private ConnectionState(Context context) {
		this.appContext = context.getApplicationContext();
	}
	
	public boolean connected;

	public int state = 0;

	public static int getState() {
		int state;
		synchronized (ConnectionState.instance) {
			state = ConnectionState.instance.state;
		}
		return state;
	}

	public static void setState(int state) {
		int previousState;
		synchronized (ConnectionState.instance) {
			previousState = ConnectionState.instance.state;
			ConnectionState instance = ConnectionState.instance;
			instance.state = state;

			Preferences.getInstance(instance.appContext);
			int currentProtocol = Preferences.getDefaultConnection();
			SharedPreferences.Editor editor = instance.appContext.getSharedPreferences("state", Context.MODE_PRIVATE).edit();
			editor.putInt("state", state).commit();
			Intent intent = new Intent("com.tabtalk.intent.action.ACTION_WIDGET_CONNECT_UPDATE_STATE");
			intent.putExtra("com.tabtalk.intent.extra.EXTRA_STATE", state).putExtra("com.tabtalk.intent.extra.EXTRA_TYPE", currentProtocol);
			instance.appContext.sendBroadcast(intent);
		}

		// Runs outside the lock, so CallManager.disconnect is never called while the instance
		// monitor is held.
		if (state == 0
				|| (
						previousState == 3
						&& state != previousState
						)
				) {
			CallManager.disconnect();
		}
	}
	
	public static void init(Context context) {
		if (instance == null) {
			instance = new ConnectionState(context);
		}
	}
	
	public static void setConnected(boolean connected) {
		synchronized (instance) {
			instance.connected = connected;
		}
	}
}
