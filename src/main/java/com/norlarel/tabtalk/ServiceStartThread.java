/*
 * Background thread that gives the activity's phoneSync the shared counter, prepares it, and then
 * runs its check with the activity's connection manager, in that order.
 */
package com.norlarel.tabtalk;

final class ServiceStartThread extends Thread
{
	final SMSActivity activity;
	ServiceStartThread(SMSActivity activity) {
		this.activity = activity;
	}

	public final void run()
	{
		((SMSActivity) this.activity).phoneSync.counter = com.norlarel.tabtalk.util.SmileyParser.counter;
		((SMSActivity) this.activity).phoneSync.prepare();
		((SMSActivity) this.activity).phoneSync.check(activity.connectionManager);
	}
}
