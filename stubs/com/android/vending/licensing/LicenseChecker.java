/*
 * Stand-in for the licence check of Google's licence library (old API), which no registry
 * serves. It stands for the licence server, which here always refuses: every check ends in the
 * callback's dontAllow(), on the main thread, as the server's answer would.
 */
package com.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LicenseChecker
{
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean destroyed;

	public LicenseChecker(Context context, ServerManagedPolicy policy, String encodedPublicKey) {}

	public synchronized void checkAccess(final LicenseCheckerCallback callback)
	{
		// Posts the answer to the main thread, while the library calls back on a background
		// thread.
		handler.post(new Runnable() {
			public void run() {
				if (!destroyed) {
					callback.dontAllow();
				}
			}
		});
	}

	public synchronized void onDestroy()
	{
		destroyed = true;
	}
}
