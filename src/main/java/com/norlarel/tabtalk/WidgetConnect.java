/*
 * Home-screen widget with a connect button and an open button. updateWidgets chooses an icon from
 * the shared connection state and the default connection type, and wires the button to a broadcast
 * that carries whether a service start is needed. onReceive handles that broadcast by starting the
 * connection service through IntentFactory, and on the UPDATE_STATE broadcast it redraws every
 * placed widget. onUpdate redraws the ids the system passes in.
 */
package com.norlarel.tabtalk;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.norlarel.tabtalk.util.ConnectionState;
import com.norlarel.tabtalk.util.IntentFactory;
import com.norlarel.tabtalk.util.Preferences;

public class WidgetConnect extends AppWidgetProvider {


    private static void updateWidgets(Context context, AppWidgetManager appWidgetManager,int[] appWidgetIds) {
        int iconId;
        final int state = ConnectionState.getState();
        boolean startService;
        // The instance is requested before the static getter is used, and the returned value is
        // not kept.
        Preferences.getInstance(context);
        int reconnectType = Preferences.getDefaultConnection();

        for (int appWidgetId : appWidgetIds) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_connect);
            Intent disconnect = new Intent();
            disconnect.setAction("com.tabtalk.intent.action.ACTION_WIDGET_CONNECT");

            // State 0 makes a click start the service (extra true), and any other state sends
            // false. States 1 and 2 show the connecting icon, 3 the connected icon and any other
            // value the disconnected one. reconnectType 1 picks the _bt drawables and every other
            // value the _wifi ones.
            if (state != 0) {
                startService = false;
                switch (state) {
                    case 1:
                    case 2:
                        iconId = reconnectType == 1 ? R.drawable.connecting_bt : R.drawable.connecting_wifi;
                        break;
                    case 3:
                        iconId = reconnectType == 1 ? R.drawable.connected_bt : R.drawable.connected_wifi;
                        break;
                    default:
                        iconId = reconnectType == 1 ? R.drawable.disconnected_bt : R.drawable.disconnected_wifi;
                }
            } else {
                startService = true;
                iconId = reconnectType == 1 ? R.drawable.disconnected_bt : R.drawable.disconnected_wifi;
            }

            disconnect.putExtra("com.tabtalk.intent.extra.EXTRA_BOOLEAN", startService);
            views.setImageViewResource(R.id.widget_connect_btn, iconId);
            // Every widget uses request code 0 with FLAG_UPDATE_CURRENT, so they all share one
            // PendingIntent, and its boolean extra is overwritten by the latest update.
            views.setOnClickPendingIntent(R.id.widget_connect_btn, PendingIntent.getBroadcast(context, 0, disconnect, PendingIntent.FLAG_UPDATE_CURRENT));
            views.setOnClickPendingIntent(R.id.widget_connect_open, PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT));
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.tabtalk.intent.action.ACTION_WIDGET_CONNECT")) {
            // The extra defaults to true, so a missing extra is treated like a disconnected widget
            // and the service gets start command 10 instead of 4.
            boolean wasDisconnected = intent.getBooleanExtra("com.tabtalk.intent.extra.EXTRA_BOOLEAN", true);
            Preferences.getInstance(context);
            int type = Preferences.getType();
            // Type 0 means no connection type has been saved yet, so the user is told to open the
            // app and no service is started.
            if (type == 0) {
                Toast.makeText(context, "Please launch Tablet Talk first", Toast.LENGTH_SHORT).show();
            } else {
                Intent serviceIntent = IntentFactory.create(context, type);
                serviceIntent.putExtra("onStartCmd", wasDisconnected ? 10 : 4);
                context.startService(serviceIntent);
            }
        } else if ("com.tabtalk.intent.action.ACTION_WIDGET_CONNECT_UPDATE_STATE".equals(intent.getAction())){
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName thisWidget = new ComponentName(context, WidgetConnect.class);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

            updateWidgets(context, appWidgetManager, appWidgetIds);
        }
        // Every broadcast also goes to the base class, which routes the standard widget update
        // actions to onUpdate.
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        updateWidgets(context, appWidgetManager, appWidgetIds);
    }
}
