/*
 * Serves two roles for home-screen shortcuts. Launched with the SHORTCUT action, it rebroadcasts
 * the carried shortcut type and finishes. Otherwise it is the shortcut picker: it lists the start
 * and disable choices, and a tap returns RESULT_OK with an intent that relaunches this activity
 * with the matching extra key, plus a label and the app icon. StoreType.hasLicenseFlag chooses
 * between the four-entry and two-entry arrays in both onCreate and onListItemClick, so both places
 * must make the same choice.
 */
package com.norlarel.tabtalk;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class ShortcutActivity extends ListActivity {

        /**
         * Labels and extra keys are matched by index, so any entry added to a label array needs
         * its key at the same position in the paired key array.
         */
        private static final String[] labelsFull = {"Start Bluetooth Mode", "Start Wifi Mode", "Start", "Disable"};
        private static final String[] labelsShort = {"Start BT", "Start Wifi", "Start", "Disable"};
        private static final String[] extraKeys = {"com.tabtalk.intent.extra.START_BT", "com.tabtalk.intent.extra.START_WIFI", "com.tabtalk.intent.extra.START", "com.tabtalk.intent.extra.DISABLE"};
        /**
         * Without the flag, "Start" maps to the wifi key, so position 0 gives START_WIFI and
         * position 1 gives DISABLE.
         */
        private static final String[] labelsNoBluetooth = {"Start", "Disable"};
        private static final String[] extraKeysNoBluetooth = {"com.tabtalk.intent.extra.START_WIFI", "com.tabtalk.intent.extra.DISABLE"};
        private final int[] iconResources = {R.drawable.stat_bt_connected, R.drawable.stat_wifi_connected, R.drawable.icon, R.drawable.btn_close};

        /**
         * Called when the activity is first created.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Intent currentIntent = getIntent();
            if (currentIntent.getAction().equals("com.tabtalk.intent.action.SHORTCUT")) {
                String code = currentIntent.getStringExtra("com.tabtalk.intent.extra.SHORTCUT_TYPE");
                // The broadcast reuses the shortcut's action string but names no component, so it
                // reaches whatever receivers are registered for that action.
                Intent tabtalk = new Intent("com.tabtalk.intent.action.SHORTCUT").putExtra("com.tabtalk.intent.extra.SHORTCUT_TYPE", code);
                sendBroadcast(tabtalk);
                finish();
            } else {
                // The dialog theme is applied only in the picker branch, because the relay branch
                // finishes without showing anything.
                setTheme(R.style.BaseDialogThemeDark);
                String[] labels = StoreType.hasLicenseFlag() ? labelsFull : labelsNoBluetooth;
                setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels));
            }
        }

        @Override
        public void onListItemClick(ListView list, View view, int position, long id) {
            String[] labels;
            String[] keys;
            if (StoreType.hasLicenseFlag()) {
                labels = labelsFull;
                keys = extraKeys;
            } else {
                labels = labelsNoBluetooth;
                keys = extraKeysNoBluetooth;
            }

            // Every shortcut gets the app icon, whichever entry is picked.
            final Intent.ShortcutIconResource icon = Intent.ShortcutIconResource.fromContext(this, R.drawable.icon);
            final Intent shortcutIntent = new Intent(this, ShortcutActivity.class).putExtra("com.tabtalk.intent.extra.SHORTCUT_TYPE", keys[position]).setAction("com.tabtalk.intent.action.SHORTCUT");
            final Intent intent = new Intent().putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent).putExtra(Intent.EXTRA_SHORTCUT_NAME, labels[position]).putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
            // The launcher reads the launch intent, name and icon from these extras to create the
            // shortcut.
            setResult(RESULT_OK, intent);
            finish();
        }

        @Override
        public void onStart() {
            super.onStart();
            com.google.analytics.tracking.android.EasyTracker.getInstance(this).activityStart(this);
        }

        @Override
        public void onStop() {
            super.onStop();
            com.google.analytics.tracking.android.EasyTracker.getInstance(this).activityStop(this);
        }
    }
