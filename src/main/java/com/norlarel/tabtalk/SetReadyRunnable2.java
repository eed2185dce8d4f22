/*
 * Sets the phone activity's auto-start flag; onStatus posts it for codes that match no other case.
 */
package com.norlarel.tabtalk;

final class SetReadyRunnable2 implements Runnable
{
	final LicenseStateHandler handler;
	SetReadyRunnable2(LicenseStateHandler handler) { this.handler = handler; }
	public final void run() {
		this.handler.phone.phoneAutoStart = true;
	}
}
