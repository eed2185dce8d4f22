package com.norlarel.tabtalk.util;

import java.util.HashMap;

/**
 * Utility class for recording object time stamps, all methods are 
 * synchronized for thread-safety.
 */
public final class ObjectTimestamps
{
	private static final HashMap<Object, Long> timestamps = new HashMap<Object, Long>();
	
	public static synchronized long getTimestamp(Object obj)
	{
		// Keys match by equals and hashCode, and each entry keeps its key reachable until
		// removeTimestamp is called.
		final Long value = timestamps.get(obj);
		// -1 means no timestamp was set, but it also cannot be told apart from a stored -1.
		return (value != null) ? value : -1;
	}
	
	public static synchronized void setTimestamp(Object obj, long timestamp)
	{
		timestamps.put(obj, timestamp);
	}
	
	public static synchronized void removeTimestamp(Object obj)
	{
		timestamps.remove(obj);
	}
}
