/*
 * Finishes the phone activity reached through the handler when run.
 */
package com.norlarel.tabtalk;

final class FinishActivityRunnable3 implements Runnable
{
	final LicenseStateHandler handler;
	FinishActivityRunnable3(LicenseStateHandler handler) { this.handler = handler; }
	public final void run() { this.handler.phone.finish(); }
}
