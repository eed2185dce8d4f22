package com.norlarel.tabtalk.util;

import android.content.Context;

import com.norlarel.tabtalk.ui.theme.ThemeManager;

public final class AppStarter {
	public static boolean started = false, fullMode;

	private static final byte[] cipherKey = { 119, 113, 77, 84, 76, 80, 98, 87, 70, 52, 85, 109, 86, 48, 99, 109, 108, 108, 99, 119, 90, 84, 47, 97, 98, 113, 88, 108, 68, 65, 78 };
	
	// Sets up or tears down the app components depending on the configured type
	public static void start(Context context) {
		// Must run first so the static getter below reads initialized preferences.
		Preferences.getInstance(context);
		int type = Preferences.getType();
		// A type other than 1 or 2 changes nothing, and started keeps its old value.
		if (type == 2) {
			fullMode = true;
			started = true;
			ThemeManager.reset();
			SmileyParser.release();
			ConnectionMonitor.stop();
			Recipient.release();
			NotifHelper.unregisterDeletedReceiver(context);
			MmsSettings.update(context);
		}
		else if (type == 1) {
			fullMode = false;
			started = true;
			Recipient.init(context);
			ConnectionMonitor.start();
			// The connect task runs on its own thread, so start returns without waiting for it.
			new Thread(new ConnectTask(context)).start();
			ThemeManager.init(context);
			
			SmileyParser.init(context);
			NotifHelper.registerDeletedReceiver(context);
		}
	}
	
	/**
	 * Returns the shared array itself, so callers must not write to it.
	 */
	public static byte[] getCipherKey() {
		return cipherKey;
	}
	
	public static void stop() {
		Recipient.shutdown();
	}
	
	public static final byte[] otherCipherKey = new byte[] { 107, 113, 112, 88, 90, 98, 100, 109, 70, 115, 97, 87, 82, 112, 100, 72, 108, 85, 97, 87, 49, 108, 99, 51, 82, 104, 98, 88, 65, 68, 119, 100, 80, 99 };
}
