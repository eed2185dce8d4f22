/*
 * Caches the version code in a static field on the first call: -1 means not yet read, and 0 means
 * the package lookup failed.
 */
package com.norlarel.tabtalk.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The app's version code, which the tablet and the phone exchange when they link.
 */
public final class AppVersion
{
	private static int versionCode = -1;

	public static int getVersionCode(Context context)
	{
		if (versionCode < 0) {
			try {
				versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				versionCode = 0;
			}
		}
		return versionCode;
	}

	/** Whether the peer runs the same version as this app; getVersionCode must have run. */
	public static boolean isCompatible(int peerVersion)
	{
		// Before getVersionCode has run, versionCode is -1, so every peer version other than -1
		// compares unequal.
		return peerVersion == versionCode;
	}
}
