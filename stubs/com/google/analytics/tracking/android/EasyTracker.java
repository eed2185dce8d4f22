/*
 * Stand-in for Google Analytics v3's EasyTracker, which no registry serves. It keeps the fields
 * that are set and counts what would be sent; nothing leaves the machine.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EasyTracker
{
	private static EasyTracker instance;

	private final Map<String, String> fields = new HashMap<String, String>();
	private final List<Map<String, String>> sent = new ArrayList<Map<String, String>>();
	private int activeActivities;

	private EasyTracker() {}

	public static synchronized EasyTracker getInstance(Context context)
	{
		if (instance == null) {
			instance = new EasyTracker();
		}
		return instance;
	}

	public void activityStart(Activity activity)
	{
		activeActivities++;
	}

	public void activityStop(Activity activity)
	{
		activeActivities--;
	}

	public void set(String key, String value)
	{
		fields.put(key, value);
	}

	public void send(Map<String, String> params)
	{
		// Keeps the hit in memory only, while the library queues it and dispatches it to Google
		// Analytics.
		Map<String, String> hit = new HashMap<String, String>(fields);
		hit.putAll(params);
		sent.add(hit);
	}
}
