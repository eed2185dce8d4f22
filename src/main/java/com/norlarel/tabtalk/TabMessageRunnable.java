/*
 * Sends a -5500 message with arguments 7 and 0 to the tab activity's message handler.
 */
package com.norlarel.tabtalk;

final class TabMessageRunnable implements Runnable
{
	final SMSActivityTab tab;
	TabMessageRunnable(SMSActivityTab tab) { this.tab = tab; }
	public final void run() { this.tab.messageHandler.obtainMessage(-5500, 7, 0).sendToTarget(); }
}
