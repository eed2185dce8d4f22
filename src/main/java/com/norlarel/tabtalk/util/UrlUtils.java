/*
 * Tidies an MMSC or proxy address before use.
 */
package com.norlarel.tabtalk.util;

/**
 * Cleans an MMSC or proxy address as carriers write it.
 */
public final class UrlUtils
{
	/**
	 * Trims the text and drops the leading zeros of each part of a dotted IPv4 address
	 * ("010.000.000.001" is "10.0.0.1"); null stays null.
	 */
	public static String normalize(String address)
	{
		// A null address is passed straight through rather than turned into an empty string.
		if (address == null) {
			return null;
		}
		address = address.trim();
		// Only text of exactly four groups of one to three digits is rewritten; a host name or
		// text with a port is returned trimmed and otherwise as it was.
		if (!address.matches("\\d{1,3}(\\.\\d{1,3}){3}")) {
			return address;
		}
		String[] parts = address.split("\\.");
		StringBuilder normalized = new StringBuilder();
		for (String part : parts) {
			if (normalized.length() > 0) {
				normalized.append('.');
			}
			normalized.append(Integer.parseInt(part));
		}
		return normalized.toString();
	}
}
