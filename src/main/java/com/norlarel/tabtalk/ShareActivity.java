/*
 * Invisible relay for share intents. When the saved type preference is 1 and the action is SEND or
 * SENDTO, it copies the incoming intent, points it at SMSActivityTab with a timestamp extra and
 * starts it. It finishes immediately in every case.
 */
package com.norlarel.tabtalk;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

public class ShareActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String typeStr = preferences.getString(getString(R.string.PREFS_TYPE), "0");
        // The preference is stored as a string with default "0", so it is parsed here, and a
        // non-numeric stored value would throw.
        int type = Integer.parseInt(typeStr);
        if (type == 1) {
            final Intent intent = getIntent();
            final String action = intent.getAction();
            if (Intent.ACTION_SEND.equals(action) || Intent.ACTION_SENDTO.equals(action)) {
                final Intent startIntent = new Intent(intent).setClass(this, SMSActivityTab.class).putExtra("com.tabtalk.intent.extra.TIME", System.currentTimeMillis());
                // Clears the FLAG_ACTIVITY_FORWARD_RESULT bit copied from the incoming intent, so
                // any result request is not handed on to SMSActivityTab.
                startIntent.setFlags(startIntent.getFlags() & ~Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                startActivity(startIntent);
            }
        }
        finish();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Analytics start and stop are paired in onStart and onStop.
        com.google.analytics.tracking.android.EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        com.google.analytics.tracking.android.EasyTracker.getInstance(this).activityStop(this);
    }
}
