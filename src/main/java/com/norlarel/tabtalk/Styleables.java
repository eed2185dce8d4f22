/*
 * Holds the attribute id arrays that the themed widgets pass to obtainStyledAttributes.
 */
package com.norlarel.tabtalk;

/**
 * Attribute sets that the Tt* widgets read from a theme pack's styles. Each array is in ascending
 * id order, as obtainStyledAttributes requires; the widgets read them by position.
 */
public final class Styleables
{
	/**
	 * Index 0 is textSize and index 4 is background; reordering entries changes what each widget's
	 * index reads.
	 */
	public static final int[] TEXT_STYLE = { android.R.attr.textSize, android.R.attr.textStyle,
			android.R.attr.textColor, android.R.attr.textColorLink, android.R.attr.background };

	public static final int[] IMAGE_BUTTON_STYLE = { android.R.attr.background, android.R.attr.src };

	/**
	 * The same array object, not a copy, so the image view and image button read identical
	 * indexes, and a change to one changes both.
	 */
	public static final int[] IMAGE_VIEW_STYLE = IMAGE_BUTTON_STYLE;

	public static final int[] LIST_VIEW_STYLE = { android.R.attr.background, android.R.attr.paddingLeft,
			android.R.attr.paddingRight, android.R.attr.cacheColorHint, android.R.attr.divider,
			android.R.attr.dividerHeight };
}
