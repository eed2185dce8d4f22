/*
 * Finishes itself as soon as it is created, so it shows no screen; its start and stop callbacks
 * report its brief visible period to the analytics tracker.
 */
package com.norlarel.tabtalk;

import android.app.Activity;
import android.os.Bundle;

public class LaunchActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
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
