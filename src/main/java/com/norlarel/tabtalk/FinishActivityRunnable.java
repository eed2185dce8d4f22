/*
 * Finishes the phone activity reached through the handler when run.
 */
package com.norlarel.tabtalk;

final class FinishActivityRunnable implements Runnable
{
	final LicenseStateHandler handler;
	FinishActivityRunnable(LicenseStateHandler handler) { this.handler = handler; }
	public final void run() { this.handler.phone.finish(); }
}
