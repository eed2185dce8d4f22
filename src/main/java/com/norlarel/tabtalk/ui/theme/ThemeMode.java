/*
 * Constants for the three built-in theme numbers, matching ThemePicker's built-in labels at
 * indexes 0 to 2.
 */
package com.norlarel.tabtalk.ui.theme;

/**
 * The base looks: the "theme" preference stores 0, 1 or 2, and a theme pack names its base as
 * default, dark or light.
 */
public final class ThemeMode
{
	public static final int DEFAULT_ID = 0;
	public static final int DARK_ID = 1;
	public static final int LIGHT_ID = 2;
}
