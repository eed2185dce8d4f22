/*
 * Finishes the phone activity reached through the handler when run.
 */
package com.norlarel.tabtalk;

final class FinishActivityRunnable2 implements Runnable
{
	final LicenseStateHandler handler;
	FinishActivityRunnable2(LicenseStateHandler handler) { this.handler = handler; }
	public final void run() { this.handler.phone.finish(); }
}
