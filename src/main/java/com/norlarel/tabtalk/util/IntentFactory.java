/*
 * Builds explicit intents by class name within this package. Device type 2 gets the phone classes
 * and every other value the tablet classes. Also sets a view's background with whichever method
 * the running API level offers.
 */
package com.norlarel.tabtalk.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * The intents of the two device types (1 tablet, 2 phone), named by class so that the theme and
 * widget code that uses this class needs none of them; and a view background setter for every
 * API level.
 */
public final class IntentFactory
{
	private static final String PACKAGE = "com.norlarel.tabtalk";

	/** The service of the device type. */
	public static Intent create(Context context, int deviceType)
	{
		return new Intent().setClassName(context, PACKAGE + (deviceType == 2 ? ".ServicePhone" : ".ServiceTab"));
	}

	/** The main screen of the device type. */
	public static Intent getMainIntent(Context context, int deviceType)
	{
		return new Intent().setClassName(context, PACKAGE + (deviceType == 2 ? ".SMSActivityPhone" : ".SMSActivityTab"));
	}

	@SuppressWarnings("deprecation")
	public static void setBackgroundDrawable(View view, Drawable drawable)
	{
		// View.setBackground exists from API 16. Older levels only have setBackgroundDrawable,
		// whose deprecation warning the annotation silences.
		if (android.os.Build.VERSION.SDK_INT >= 16) {
			view.setBackground(drawable);
		} else {
			view.setBackgroundDrawable(drawable);
		}
	}
}
