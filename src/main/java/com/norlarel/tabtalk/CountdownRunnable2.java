/*
 * Sends a -5500 message carrying the phone's connection state and -8 to the phone's handler, and
 * schedules the phone activity to finish 7 seconds later.
 */
package com.norlarel.tabtalk;

final class CountdownRunnable2 implements Runnable
{
	final LicenseStateHandler handler;
	CountdownRunnable2(LicenseStateHandler handler) { this.handler = handler; }
	public final void run() {
		this.handler.phone.messageHandler.postDelayed(new FinishRunnable2(this), 7000L);
		this.handler.phone.messageHandler.obtainMessage(-5500, this.handler.phone.connectionState, -8).sendToTarget();
	}
}
