package com.norlarel.tabtalk.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * The home-screen widget of the recent conversations.
 */
public final class InboxWidgetProvider extends AppWidgetProvider
{
	/** Asks the widgets on the home screen to redraw after the messages changed. */
	public static void notifyDataChanged(Context context)
	{
		int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context,
				InboxWidgetProvider.class));
		if (ids != null && ids.length > 0) {
			Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			update.setClass(context, InboxWidgetProvider.class);
			update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
			context.sendBroadcast(update);
		}
	}
}
