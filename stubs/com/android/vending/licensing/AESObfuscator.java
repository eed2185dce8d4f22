/*
 * Stand-in for the obfuscator of Google's licence library (old API), which no registry serves.
 * The stand-in policy stores nothing, so it obfuscates nothing.
 */
package com.android.vending.licensing;

public class AESObfuscator
{
	/**
	 * Ignores its arguments, while the library derives its AES key from them.
	 */
	public AESObfuscator(byte[] salt, String applicationId, String deviceId) {}
}
