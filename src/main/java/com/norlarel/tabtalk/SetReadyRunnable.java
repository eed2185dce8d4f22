/*
 * Sets the phone activity's auto-start flag; onStatus posts it when a code equals the connection
 * state.
 */
package com.norlarel.tabtalk;

final class SetReadyRunnable implements Runnable
{
	final LicenseStateHandler handler;
	SetReadyRunnable(LicenseStateHandler handler) { this.handler = handler; }
	public final void run()
    {
    	this.handler.phone.phoneAutoStart = true;
    }
}
