/*
 * Turns a stored theme number and pack package into the string that ThemePicker.markCurrentTheme
 * compares with its values; e.g. 2 gives "2", and -1 gives the package itself.
 */
package com.norlarel.tabtalk.ui.theme;

/**
 * Names the look in use as ThemePicker's choices name it.
 */
public final class ThemeLookup
{
	/** The choice's value for the stored "theme": its number, or for a pack (-1) the package. */
	public static String find(int theme, String pkg)
	{
		return theme == -1 ? pkg : Integer.toString(theme);
	}
}
