/*
 * Stand-in for the maker's billing helper library, which no registry serves.
 * The flags that the app reads and writes: billing and sticky notes are built in, nothing is
 * bought.
 */
package com.tribalwire.utils;

public class BuildFlags
{
	public static boolean enabled = true;
	public static boolean purchaseStarted;
	public static boolean allYearSubscribed;
	public static boolean unlimitedNotes;
	public static boolean stickyNotesEnabled = true;
}
