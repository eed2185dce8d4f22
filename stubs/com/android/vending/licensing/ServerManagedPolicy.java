/*
 * Stand-in for the server-managed policy of Google's licence library (old API), which no
 * registry serves. The stand-in licence server always refuses, so the policy keeps nothing.
 */
package com.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy
{
	/**
	 * Ignores both arguments, while the library reads its saved licence state here.
	 */
	public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {}
}
