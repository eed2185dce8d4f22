/*
 * Sends a -5500 message carrying the phone's connection state and -8 to the phone's handler, and
 * schedules the phone activity to finish 10 seconds later.
 */
package com.norlarel.tabtalk;

final class CountdownRunnable3 implements Runnable
{
	final LicenseStateHandler handler;
	CountdownRunnable3(LicenseStateHandler handler) { this.handler = handler; }
	public final void run() {
		this.handler.phone.messageHandler.postDelayed(new FinishRunnable3(this), 10000L);
		this.handler.phone.messageHandler.obtainMessage(-5500, this.handler.phone.connectionState, -8).sendToTarget();
	}
}
