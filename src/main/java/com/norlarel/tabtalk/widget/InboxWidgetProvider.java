/*
 * Drives the home-screen widget. notifyDataChanged sends an update broadcast to this provider
 * alone. onUpdate then reads the thread table and fills three text rows. The same views, with one
 * tap target that opens the main screen, go to every instance of the widget.
 */
package com.norlarel.tabtalk.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.RemoteViews;

import com.norlarel.tabtalk.R;
import com.norlarel.tabtalk.util.IntentFactory;
import com.norlarel.tabtalk.util.MessageDatabase;

/**
 * The home-screen widget of the recent conversations.
 */
public final class InboxWidgetProvider extends AppWidgetProvider
{
	/** Asks the widgets on the home screen to redraw after the messages changed. */
	public static void notifyDataChanged(Context context)
	{
		// The lookup by this provider's component finds only this widget's instances, so other
		// apps' widgets are never woken.
		int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context,
				InboxWidgetProvider.class));
		// With no widget placed, no broadcast is sent at all.
		if (ids != null && ids.length > 0) {
			Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			// The explicit class makes the broadcast reach this provider only, and
			// EXTRA_APPWIDGET_IDS carries the ids that onUpdate receives.
			update.setClass(context, InboxWidgetProvider.class);
			update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
			context.sendBroadcast(update);
		}
	}

	/** The three latest threads, name and last text; a tap opens the tablet screen. */
	@Override
	public void onUpdate(Context context, AppWidgetManager manager, int[] ids)
	{
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_inbox);
		int[] rows = { R.id.widget_inbox_1, R.id.widget_inbox_2, R.id.widget_inbox_3 };
		// No sort order is passed, so the rows appear in the order that MessageDatabase returns
		// them.
		Cursor threads = MessageDatabase.queryThreads(new String[] { "name", "number", "lastText" }, null);
		try {
			for (int row : rows) {
				// Each row takes the next cursor row and shows the name, or the number when the
				// name is null, then ": " and the last text, e.g. "5550100: hi". Once the cursor
				// runs out, the remaining rows get empty text.
				views.setTextViewText(row, threads.moveToNext()
						? (threads.getString(0) != null ? threads.getString(0) : threads.getString(1)) + ": " + threads.getString(2)
						: "");
			}
		} finally {
			threads.close();
		}
		// Request code 0 with FLAG_UPDATE_CURRENT reuses a single pending intent and refreshes its
		// extras on every update.
		views.setOnClickPendingIntent(R.id.widget_inbox, PendingIntent.getActivity(context, 0,
				IntentFactory.getMainIntent(context, 1), PendingIntent.FLAG_UPDATE_CURRENT));
		// One RemoteViews is pushed to all the ids, so every placed instance shows the same three
		// rows.
		manager.updateAppWidget(ids, views);
	}
}
