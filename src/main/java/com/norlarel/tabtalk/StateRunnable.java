/*
 * Sets the phone's auto-start flag, then calls tryConnect; onStatus posts it when a code is twice
 * the connection state.
 */
package com.norlarel.tabtalk;

final class StateRunnable implements Runnable
{
	final LicenseStateHandler handler;
	StateRunnable(LicenseStateHandler handler) { this.handler = handler; }
	public final void run() {
		this.handler.phone.phoneAutoStart = true;
		SMSActivityPhone.tryConnect(this.handler.phone);
	}
}
