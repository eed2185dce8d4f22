/*
 * Keeps a process-wide map from a normalized recipient key (Conversation.key) to a thread id.
 * ConnectTask and Conversation.lookup fill it, and lookup reads it before scanning the database.
 * Every method is synchronized on the class, so the connect thread and other threads can use the
 * map at once. Entries are only added while running is true.
 */
package com.norlarel.tabtalk.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The tablet's cache of which thread holds which recipients, kept while the tablet mode runs
 * (start/stop), and dropped for a thread when MessageDatabase deletes it.
 */
public final class ConnectionMonitor
{
	private static final HashMap<String, Long> threads = new HashMap<String, Long>();
	private static boolean running;

	public static synchronized void start()
	{
		running = true;
	}

	public static synchronized void stop()
	{
		running = false;
		// Clearing on stop means a later start begins with an empty map until something fills it
		// again.
		threads.clear();
	}

	static synchronized long getThreadId(String recipients)
	{
		Long id = threads.get(recipients);
		// 0 stands for a cache miss, and Conversation.lookup treats any id of 0 or less as
		// missing.
		return id == null ? 0 : id;
	}

	static synchronized void putThread(String recipients, long threadId)
	{
		if (running) {
			threads.put(recipients, threadId);
		}
	}

	public static synchronized void removeThread(long threadId)
	{
		// The map is keyed by recipients, not by id, so every entry is checked. All keys that
		// point to this thread are removed.
		Iterator<Map.Entry<String, Long>> it = threads.entrySet().iterator();
		while (it.hasNext()) {
			if (it.next().getValue() == threadId) {
				it.remove();
			}
		}
	}

	public static synchronized void clearAll()
	{
		threads.clear();
	}
}
