/*
 * Reduces a string to a one-way SHA-256 digest and names the preferences file for the stored
 * policy. The key is fixed when the object is built, from the package name with ".policy" added.
 * encrypt hashes the UTF-8 bytes of the value and returns 64 lowercase hex characters.
 */
package com.norlarel.tabtalk.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Obfuscates the registration check's stored policy. Stored values are one-way digests: nothing
 * here decodes a stored policy, so every stored value reads as missing and the check starts over.
 */
public final class StringCipher
{
	/**
	 * Set once in the constructor and read through getKey, so it never changes for the life of the
	 * object.
	 */
	private final String key;

	public StringCipher(byte[] salt, String packageName, String deviceId)
	{
		this.key = packageName + ".policy";
	}

	/** The name of the preferences file that holds the policy. */
	public String getKey()
	{
		return key;
	}

	public String encrypt(String value)
	{
		try {
			StringBuilder hex = new StringBuilder();
			// Each byte of the 32-byte digest becomes two lowercase hex digits, so the result is
			// always 64 characters long; a negative byte such as -1 is printed as "ff".
			for (byte b : MessageDigest.getInstance("SHA-256").digest(value.getBytes("UTF-8"))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
			// Both checked exceptions are rethrown unchecked, so callers of encrypt never need a
			// try block.
			throw new IllegalStateException(e);
		}
	}

	/** Always fails: a digest cannot be read back. */
	public String decrypt(String value) throws Exception
	{
		throw new Exception("The stored policy cannot be read");
	}
}
